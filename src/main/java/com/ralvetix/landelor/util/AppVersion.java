/*
 * Reads the app's versionName and versionCode from the package manager and caches them in static
 * fields. code() and name() each call load() while their own cache is still unset (-1 or empty),
 * and one load fills both values.
 */
package com.ralvetix.landelor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 读取应用版本信息(versionName + versionCode)。
 */
public final class AppVersion {

    private static String sName = "";
    /**
     * -1 means not loaded yet. A load that throws sets 0, so code() stops retrying after that,
     * while a null context leaves -1 and the next call tries again.
     */
    private static long sCode = -1L;

    /** 返回 versionCode(兼容新旧 API)。 */
    public static long code(Context ctx) {
        if (sCode >= 0) return sCode;
        load(ctx);
        // A null context leaves sCode at -1, so the caller gets 0 here.
        return sCode >= 0 ? sCode : 0L;
    }

    private static void load(Context ctx) {
        if (ctx == null) return;
        try {
            PackageInfo pi = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            sName = pi.versionName == null ? "" : pi.versionName;
            // getLongVersionCode exists only from API 28 (P); older devices read the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sCode = pi.getLongVersionCode();
            } else {
                sCode = pi.versionCode;
            }
        } catch (Exception e) {
            sName = "";
            sCode = 0L;
        }
    }

    public static String name(Context ctx) {
        if (!sName.isEmpty()) return sName;
        load(ctx);
        return sName;
    }

    private AppVersion() {}
}
