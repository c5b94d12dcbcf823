/*
 * Maps raw resource names to integer ids; the eight values run without gaps, 2131820544 to
 * 2131820551, and remain reassignable because the fields are not final.
 */
package app.core;

/**
 * RawIds — raw 资源 ID（等价 R.raw.*）
 * 用法：import app.core.RawIds; → RawIds.calibration, RawIds.click
 */
public abstract class RawIds {
    public static int calibration = 2131820544;
    public static int calibration_hit = 2131820545;
    public static int click = 2131820546;
    public static int drag = 2131820547;
    public static int flick = 2131820548;
    public static int menu_bgm = 2131820549;
    public static int menu_click = 2131820550;
    public static int tap = 2131820551;
}
