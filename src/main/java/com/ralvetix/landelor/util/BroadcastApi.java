/*
 * Client for the server's broadcast endpoints: it fetches the list and the quota with the token in
 * the query string, and posts a form-encoded broadcast. The async methods capture the application
 * context, plus the token for send and quota, on the calling thread. Each then starts a plain
 * Thread that runs the matching worker, and the worker posts its result to the main looper through
 * runOnUi. Network and parse errors are caught and reach the caller only through the callback's ok
 * flag, or a message for send.
 */
package com.ralvetix.landelor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import app.landelor.support.AppUtils;

/**
 * 广播 API 客户端：发送/拉取广播，查询配额。
 * 所有网络调用在后台线程执行，回调在主线程执行。
 */
public class BroadcastApi {

    /** 拉取广播列表的回调 */
    public interface ListCallback {
        void onResult(boolean ok, List<Item> list);
    }

    /** 发送广播的回调 */
    public interface SendCallback {
        /**
         * used and limit come from the server; limit falls back to 3 when the request fails or the
         * field is absent.
         */
        void onResult(boolean ok, String msg, int used, int limit);
    }

    /** 查询配额的回调 */
    public interface QuotaCallback {
        void onResult(boolean ok, int used, int limit);
    }

    /** 单条广播数据结构 */
    public static class Item {
        /**
         * Fields start as empty strings and 0, and parsing uses optString/optLong defaults, so a
         * missing JSON key never leaves a null here.
         */
        public String id = "";
        public String title = "";
        public String text = "";
        public String from = "";
        public long ts = 0;
    }

    /** 拉取广播列表（异步，回调在主线程） */
    public static void list(final Context ctx, final ListCallback cb) {
        // The application context is used so the worker thread does not keep an Activity
        // reachable.
        final Context app = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadList(app, cb);
            }
        }).start();
    }

    /** 拉取广播列表（同步，调用方在子线程） */
    public static List<Item> listSync(Context ctx) {
        // The status flag is discarded here, so callers cannot tell an empty result from a failed
        // request.
        return listSync(ctx, new boolean[1]);
    }

    /** ok[0] is set to true only when the list was fetched or no request was needed. */
    private static List<Item> listSync(Context ctx, boolean[] ok) {
        ArrayList<Item> list = new ArrayList<Item>();
        try {
            String token = AppUtils.getToken(ctx);
            // With no token, no request is made and the empty list counts as success.
            if (token == null || token.isEmpty()) { ok[0] = true; return list; }
            String u = AppUtils.getServerUrl(ctx) + "/api/broadcast/list?token=" + URLEncoder.encode(token, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
            // Both timeouts are 8 seconds; a timeout throws into the catch, which leaves ok[0]
            // false.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // Any non-200 status leaves the list empty and ok[0] false.
            if (conn.getResponseCode() == 200) {
                java.io.InputStream is = conn.getInputStream();
                // The \A delimiter makes the whole stream a single token, and an empty body is
                // treated as "{}".
                Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                String resp = s.hasNext() ? s.next() : "{}";
                s.close();
                JSONObject r = new JSONObject(resp);
                // A response without a "list" array gives an empty list that still counts as
                // success.
                JSONArray arr = r.optJSONArray("list");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // A non-object element throws and ends the loop in the catch. Items parsed
                        // before it stay in the list, but ok[0] remains false.
                        JSONObject it = arr.getJSONObject(i);
                        Item item = new Item();
                        item.id = it.optString("id", "");
                        item.title = it.optString("title", "");
                        item.text = it.optString("text", "");
                        item.from = it.optString("from", "");
                        item.ts = it.optLong("ts", 0);
                        list.add(item);
                    }
                }
                ok[0] = true;
            }
            conn.disconnect();
        } catch (Exception ignored) {}
        return list;
    }

    /** 发送一条广播（异步，回调在主线程） */
    public static void send(final Context ctx, final String title, final String text, final SendCallback cb) {
        final Context app = ctx.getApplicationContext();
        // The token is read on the calling thread, before the worker starts.
        final String token = AppUtils.getToken(app);
        new Thread(new Runnable() {
            @Override
            public void run() {
                postBroadcast(app, token, title, text, cb);
            }
        }).start();
    }

    /** 查询当前用户广播配额（异步，回调在主线程） */
    public static void quota(final Context ctx, final QuotaCallback cb) {
        final Context app = ctx.getApplicationContext();
        final String token = AppUtils.getToken(app);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadQuota(app, token, cb);
            }
        }).start();
    }

    /** 实际执行的列表拉取（后台线程） */
    public static void loadList(Context ctx, final ListCallback cb) {
        // The one-element array lets listSync report its status alongside the list; it is final so
        // the Runnable below can read it.
        final boolean[] ok = new boolean[1];
        final List<Item> result = listSync(ctx, ok);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // On failure the list passed may be empty or hold the items parsed before the
                // error.
                if (ok[0]) notifyList(cb, result);
                else cb.onResult(false, result);
            }
        });
    }

    public static void notifyList(ListCallback cb, List<Item> result) {
        // Always reports ok=true; loadList reports a failed fetch itself.
        cb.onResult(true, result);
    }

    /** 实际执行的发送（后台线程） */
    public static void postBroadcast(Context ctx, String token, String title, String text, final SendCallback cb) {
        boolean okFlag = false;
        // These defaults are reported when the request throws before a response is parsed.
        String msg = "发送失败";
        int used = 0;
        int limit = 3;
        try {
            String u = AppUtils.getServerUrl(ctx).concat("/api/broadcast");
            HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Null title, text or token are sent as empty strings, and each value is URL-encoded
            // as UTF-8.
            String body = "token=" + URLEncoder.encode(token != null ? token : "", "UTF-8") +
                    "&title=" + URLEncoder.encode(title != null ? title : "", "UTF-8") +
                    "&text=" + URLEncoder.encode(text != null ? text : "", "UTF-8");
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(body.getBytes("UTF-8"));
            out.flush();
            out.close();
            int code = conn.getResponseCode();
            // 对 4xx/5xx 读取错误流避免抛异常
            java.io.InputStream is;
            // getInputStream throws for error statuses, so the body of a 4xx or 5xx response,
            // which may still carry JSON with msg, is read from the error stream.
            if (code >= 200 && code < 300) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            String resp = s.hasNext() ? s.next() : "{}";
            s.close();
            conn.disconnect();
            JSONObject r = new JSONObject(resp);
            okFlag = r.optBoolean("ok", false);
            used = r.optInt("used", 0);
            limit = r.optInt("limit", 3);
            // Message precedence is the server's msg, then the fixed text for a 403 overriding it,
            // then the default when the result is still empty.
            if (!okFlag) {
                msg = r.optString("msg", "");
                if (code == 403) msg = "仅审核员可使用喊话功能";
                if (msg.isEmpty()) msg = "发送失败";
            }
        } catch (Exception e) {
            // The exception text replaces the current message when it has one.
            msg = e.getMessage() != null ? e.getMessage() : msg;
        }
        // These final copies let the anonymous Runnable capture the values.
        final boolean finalOk = okFlag;
        final String finalMsg = msg;
        final int finalUsed = used;
        final int finalLimit = limit;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                cb.onResult(finalOk, finalMsg, finalUsed, finalLimit);
            }
        });
    }

    /** 实际执行的配额查询（后台线程） */
    public static void loadQuota(Context ctx, String token, final QuotaCallback cb) {
        boolean okFlag = false;
        int used = 0;
        int limit = 3;
        try {
            String u = AppUtils.getServerUrl(ctx) + "/api/broadcast/quota?token=" + URLEncoder.encode(token != null ? token : "", "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // Any other status keeps the defaults: ok false, used 0, limit 3.
            if (conn.getResponseCode() == 200) {
                java.io.InputStream is = conn.getInputStream();
                Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                String resp = s.hasNext() ? s.next() : "{}";
                s.close();
                JSONObject r = new JSONObject(resp);
                okFlag = r.optBoolean("ok", false);
                used = r.optInt("used", 0);
                limit = r.optInt("limit", 3);
            }
            conn.disconnect();
        } catch (Exception ignored) {}
        final boolean finalOk = okFlag;
        final int finalUsed = used;
        final int finalLimit = limit;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                cb.onResult(finalOk, finalUsed, finalLimit);
            }
        });
    }

    private static void runOnUi(Runnable r) {
        // Each call creates a Handler bound to the main looper, so callbacks run on the UI thread
        // in the order they were posted.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
