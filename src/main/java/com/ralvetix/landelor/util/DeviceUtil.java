package com.ralvetix.landelor.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * Tablet when the screen diagonal is at least 7 inches, or by smallest width if dpi is unknown
     * (the rule the publish screen uses for its device label).
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.xdpi > 0.0F && dm.ydpi > 0.0F) {
            float w = dm.widthPixels / dm.xdpi;
            float h = dm.heightPixels / dm.ydpi;
            return Math.sqrt(w * w + h * h) >= 7.0;
        }
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Columns of the video and chart grids: 2 on phones, 3 on tablets. */
    public static int getGridColumns(Context context) {
        return isTablet(context) ? 3 : 2;
    }
}
