package app.core;

/**
 * DrawableRes — 图形资源 ID（等价 R.drawable.*）
 * 用法：import app.core.DrawableRes; → DrawableRes.bg_chip
 */
public abstract class DrawableRes {
    /**
     * As in LayoutIds: each value equals the built id of the drawable resource of the same name; the
     * build pins it and checks it against the linked table.
     */
    public static int bg_avatar_placeholder = 2131361873;
    public static int bg_bottom_nav = 2131361874;
    public static int bg_chip = 2131361875;
    public static int bg_edit_white = 2131361877;
    public static int bg_follow = 2131361878;
    public static int bg_follow_pink = 2131361879;
    public static int bg_followed = 2131361880;
    public static int bg_icon = 2131361881;
    public static int bg_icon_active = 2131361882;
    public static int bg_plus_rect = 2131361883;
    public static int bg_plus_rect_dark = 2131361884;
    public static int bg_seg_off = 2131361886;
    public static int bg_seg_on = 2131361887;
}
