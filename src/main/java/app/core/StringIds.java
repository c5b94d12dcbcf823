package app.core;

/**
 * StringIds — 字符串资源 ID（等价 R.string.*）
 * 用法：import app.core.StringIds; → Toast.makeText(ctx, StringIds.skin_delete_failed, …)
 */
public abstract class StringIds {
    /**
     * As in LayoutIds: each value equals the built id of the string resource of the same name; the
     * build pins it and checks it against the linked table.
     */
    public static int skin_delete_failed = 2131755184;
    public static int toast_skin_import_success = 2131755185;
}
