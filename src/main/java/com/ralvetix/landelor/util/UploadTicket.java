/*
 * Asks the server for an upload ticket tied to the user's token, a purpose and the app version,
 * and reduces every outcome to a Result. Whenever ok ends false, msg is non-empty; whenever ok
 * ends true, ticket is non-empty.
 */
package com.ralvetix.landelor.util;

import android.content.Context;

import org.json.JSONObject;

import app.landelor.support.AppUtils;

public final class UploadTicket {
    public static final String PURPOSE_VIDEO = "video";
    public static final String PURPOSE_CHART = "chart";

    private UploadTicket() {
    }

    public static Result fetch(Context ctx, String token, String purpose) {
        Result out = new Result();
        // A missing or empty token returns before any request is sent.
        if (token == null || token.isEmpty()) {
            out.msg = "请先登录后再上传";
            return out;
        }
        ServerApi.Resp r = ServerApi.post(AppUtils.getServerUrl(ctx).concat("/api/upload/ticket"),
                "token=" + ServerApi.enc(token)
                        + "&purpose=" + ServerApi.enc(purpose)
                        + "&appVersion=" + ServerApi.enc(AppVersion.name(ctx)));
        if (r.code < 0) {
            out.msg = "无法连接服务器";
            return out;
        }
        try {
            JSONObject json = new JSONObject(r.body);
            out.ok = json.optBoolean("ok", false);
            out.ticket = json.optString("ticket", "");
            out.msg = json.optString("msg", "");
        } catch (Exception e) {
            out.msg = "服务器响应异常 HTTP " + r.code;
            return out;
        }
        // A success reply without a ticket is downgraded to a failure.
        if (out.ok && out.ticket.isEmpty()) {
            out.ok = false;
            out.msg = "未获取到上传票据";
        }
        // Last fallback: for example, a body of {"ok":false} with HTTP 403 gives msg "HTTP 403".
        if (!out.ok && out.msg.isEmpty()) out.msg = "HTTP " + r.code;
        return out;
    }

    public static class Result {
        public boolean ok;
        public String ticket = "";
        public String msg = "";
    }
}
