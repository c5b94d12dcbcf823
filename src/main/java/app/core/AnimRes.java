package app.core;

/**
 * AnimRes — 动画资源 ID（等价 R.anim.*）
 * 用法：import app.core.AnimRes; → AnimationUtils.loadAnimation(ctx, AnimRes.fade_slide_in)
 */
public abstract class AnimRes {
    /**
     * As in LayoutIds: each value equals the built id of the anim resource of the same name; the
     * build pins it and checks it against the linked table.
     */
    public static int fade_slide_in = 2130837532;
}
