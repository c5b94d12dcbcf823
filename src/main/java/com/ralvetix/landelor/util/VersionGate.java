/*
 * Compares version strings by their first four numeric fields and checks the installed version
 * against the server's min_publish_version, returning a blocking message only when the installed
 * version is lower.
 */
package com.ralvetix.landelor.util;

import android.content.Context;

import org.json.JSONObject;

import app.landelor.support.AppUtils;

public final class VersionGate {
    private VersionGate() {
    }

    /**
     * Ties count as passing; for example, 1.10 against 1.9 compares [1,10,0,0] with [1,9,0,0] and
     * returns true.
     */
    public static boolean atLeast(String current, String required) {
        if (current == null || current.trim().isEmpty()) return false;
        int[] a = parse(current);
        int[] b = parse(required);
        for (int i = 0; i < 4; i++) {
            if (a[i] != b[i]) return a[i] > b[i];
        }
        return true;
    }

    private static int[] parse(String version) {
        int[] out = new int[4];
        if (version == null) return out;
        // Splitting on runs of non-digits turns v2.3-beta1 into 2, 3, 1; a leading non-digit
        // yields an empty first part, which is skipped below, and missing fields stay 0.
        String[] parts = version.trim().split("[^0-9]+");
        int idx = 0;
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (idx >= out.length) break;
            try {
                out[idx] = Integer.parseInt(part);
            } catch (Exception ignored) {
                out[idx] = 0;
            }
            idx++;
        }
        return out;
    }

    public static String publishBlockMsg(Context ctx) {
        if (ctx == null) return "";
        ServerApi.Resp r = ServerApi.get(AppUtils.getServerUrl(ctx).concat("/api/app/version"));
        // Any fetch or parse failure, or an absent minimum, returns an empty string, the same
        // result as passing the check.
        if (r.code < 0 || r.body == null || r.body.isEmpty()) return "";
        String min;
        try {
            min = new JSONObject(r.body).optString("min_publish_version", "");
        } catch (Exception ignored) {
            return "";
        }
        if (min.isEmpty()) return "";
        String current = AppVersion.name(ctx);
        if (atLeast(current, min)) return "";
        return "当前版本 " + (current.isEmpty() ? "未知" : current) + " 无法发布视频，请更新到 " + min + " 或更高版本";
    }
}
