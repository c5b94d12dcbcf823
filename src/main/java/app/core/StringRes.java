package app.core;

/**
 * StringRes — 字符串资源 ID（等价 R.string.*）
 * 用法：import app.core.StringRes; → getString(StringRes.skin_delete)
 */
public abstract class StringRes {
    /**
     * As in LayoutIds: each value equals the built id of the string resource of the same name; the
     * build pins it and checks it against the linked table.
     */
    public static int skin_delete = 2131755181;
    public static int skin_delete_confirm = 2131755182;
    public static int skin_selected = 2131755183;
    public static int toast_skin_import_failed = 2131755186;
}
