package app.core;

/**
 * ColorRes — 颜色资源 ID（等价 R.color.*）
 * 用法：import app.core.ColorRes; → getColor(ColorRes.primary)
 */
public abstract class ColorRes {
    /**
     * As in LayoutIds: each value equals the built id of the color resource of the same name; the
     * build pins it and checks it against the linked table.
     */
    public static int primary = 2131231418;
    public static int text_secondary = 2131231419;
}
