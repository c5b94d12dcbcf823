package app.core;

/**
 * MipmapIds — 图标资源 ID（等价 R.mipmap.*）
 * 用法：import app.core.MipmapIds; → MipmapIds.icon, MipmapIds.icon_round
 */
public abstract class MipmapIds {
    /**
     * 2131689472 is 0x7F0F0000, entry zero under the 0x7F0F prefix.
     */
    public static int icon = 2131689472;
    public static int icon_foreground = 2131689473;
    public static int icon_round = 2131689474;
}
