package com.ralvetix.landelor.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.callbacks.BitmapLoader;

/**
 * Plain (unencrypted) blocking HTTP helper; call it off the UI thread.
 */
public final class ServerApi {
    private ServerApi() {
    }

    /**
     * code is the HTTP status, or -1 when no connection could be made. body is never null; on a
     * 4xx/5xx it holds the error body, so the server's msg can still be read.
     */
    public static final class Resp {
        public int code = -1;
        public String body = "";

        public boolean ok() {
            return code >= 200 && code < 300;
        }
    }

    public static Resp get(String url) {
        return request("GET", url, null, null, 8000);
    }

    public static Resp post(String url, String formBody) {
        return request("POST", url, "application/x-www-form-urlencoded", formBody, 30000);
    }

    public static Resp postJson(String url, String json) {
        return request("POST", url, "application/json; charset=utf-8", json, 30000);
    }

    /** Query-value encoding; null becomes "". */
    public static String enc(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Path-segment encoding: like {@link #enc} but a space is %20, not "+". */
    public static String encPath(String s) {
        return enc(s).replace("+", "%20");
    }

    private static Resp request(String method, String url, String contentType, String body, int readTimeout) {
        Resp r = new Resp();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(readTimeout);
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            r.code = code;
            if (in != null) {
                r.body = new String(BitmapLoader.readAll(in), "UTF-8");
                in.close();
            }
        } catch (Exception e) {
            // The code stays -1 only when no status was received.
        } finally {
            if (conn != null) conn.disconnect();
        }
        return r;
    }
}
