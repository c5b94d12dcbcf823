package app.core;

/**
 * StyleIds — 样式资源 ID（等价 R.style.*，名字里的 . 写作 _）
 * 用法：import app.core.StyleIds; → new Dialog(ctx, StyleIds.Theme_Landelor_Dialog)
 */
public abstract class StyleIds {
    /**
     * As in LayoutIds: each value equals the built id of the style resource of the same name; the
     * build pins it and checks it against the linked table.
     */
    public static int Theme_Landelor_Dialog = 2131887331;
}
