/*
 * Blocking wrappers for the server's review endpoints. Read calls go through getJson, which sends
 * a GET with the token as a query parameter and yields null when there is no token, the reply is
 * not OK or the body is not JSON. Their callers then return false or an empty list, so a failure
 * looks the same as no data. Write calls POST form bodies with the encoded token, and errorOf
 * turns the reply into "" or a message to show.
 */
package com.ralvetix.landelor.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.landelor.support.AppUtils;

/**
 * Reviewer calls (pending charts and videos, delete proposals, bans). All blocking: call them on
 * a worker thread.
 */
public final class ReviewApi {
    private ReviewApi() {
    }

    /** A chart or video waiting for review. Fields are never null. */
    public static class Item {
        public String id = "";
        public String title = "";
        public String subtitle = "";
        public String author = "";
        public String avatarUrl = "";
        public String coverUrl = "";
        public String playUrl = "";
        public String downloadUrl = "";
        public boolean video;
    }

    /** An open or decided proposal to delete a video or a comment. */
    public static class Proposal {
        public String id = "";
        public String kind = "";
        public String vid = "";
        public String cid = "";
        public String title = "";
        public String commentUser = "";
        public String commentText = "";
        public String proposer = "";
        public String status = "";
        public long proposedAt;
        public int approvalCount;
        public int rejectionCount;
        public List<String> approvals = new ArrayList<>();
    }

    /** err is empty on success. */
    public static class VoteResult {
        public String err = "";
        public String status = "";
        public int approvals;
        public int rejections;
    }

    /**
     * Any failure, including a missing token, reads as not a reviewer; the result is true only
     * when both "ok" and "reviewer" are true.
     */
    public static boolean isReviewer(Context ctx) {
        JSONObject json = getJson(ctx, "/api/review/check");
        return json != null && json.optBoolean("ok", false) && json.optBoolean("reviewer", false);
    }

    /**
     * Returns an empty list both when nothing is pending and when the call fails; array entries
     * that are not objects are skipped.
     */
    public static List<Item> pending(Context ctx) {
        List<Item> out = new ArrayList<>();
        JSONObject json = getJson(ctx, "/api/review/pending");
        JSONArray arr = json != null ? json.optJSONArray("items") : null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            Item it = new Item();
            it.id = o.optString("id", "");
            // Any other kind, including a missing one, counts as a chart, so act then sends
            // kind=chart.
            it.video = "video".equals(o.optString("kind", ""));
            it.title = o.optString("title", "");
            it.subtitle = o.optString("subtitle", "");
            it.author = o.optString("author", "");
            it.avatarUrl = o.optString("avatar", "");
            it.coverUrl = o.optString("cover", "");
            it.playUrl = o.optString("url", "");
            it.downloadUrl = o.optString("download", "");
            out.add(it);
        }
        return out;
    }

    /** Approves or rejects an item; "" on success, else the error text. */
    public static String act(Context ctx, Item item, boolean approve) {
        // The id is encoded as a path segment, while the token and the kind are encoded as form
        // values.
        ServerApi.Resp r = ServerApi.post(AppUtils.getServerUrl(ctx) + "/api/review/" + ServerApi.encPath(item.id)
                        + (approve ? "/approve" : "/reject"),
                "token=" + ServerApi.enc(AppUtils.getToken(ctx)) + "&kind=" + (item.video ? "video" : "chart"));
        return errorOf(r);
    }

    /**
     * Returns an empty list when the call fails, as pending does.
     */
    public static List<Proposal> proposals(Context ctx) {
        List<Proposal> out = new ArrayList<>();
        JSONObject json = getJson(ctx, "/api/review/proposals");
        JSONArray arr = json != null ? json.optJSONArray("list") : null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            Proposal p = new Proposal();
            p.id = o.optString("id", "");
            p.kind = o.optString("kind", "");
            p.vid = o.optString("vid", "");
            p.cid = o.optString("cid", "");
            p.title = o.optString("title", "");
            p.commentUser = o.optString("comment_user", "");
            p.commentText = o.optString("comment_text", "");
            p.proposer = o.optString("proposer", "");
            // A proposal without a status counts as open.
            p.status = o.optString("status", "open");
            p.proposedAt = o.optLong("proposed_at", 0L);
            JSONArray yes = o.optJSONArray("approvals");
            for (int j = 0; yes != null && j < yes.length(); j++) p.approvals.add(yes.optString(j, ""));
            // Approver names are kept, but rejections are only counted from the length of their
            // array.
            p.approvalCount = p.approvals.size();
            JSONArray no = o.optJSONArray("rejections");
            p.rejectionCount = no != null ? no.length() : 0;
            out.add(p);
        }
        return out;
    }

    /**
     * When err is set, status stays empty and both counts stay 0.
     */
    public static VoteResult vote(Context ctx, String proposalId, boolean approve) {
        VoteResult out = new VoteResult();
        ServerApi.Resp r = ServerApi.post(AppUtils.getServerUrl(ctx) + "/api/review/proposals/"
                        + ServerApi.encPath(proposalId) + "/vote",
                "token=" + ServerApi.enc(AppUtils.getToken(ctx)) + "&approve=" + (approve ? "1" : "0"));
        out.err = errorOf(r);
        if (!out.err.isEmpty()) return out;
        // The counts are the lengths of the reply's arrays, 0 when an array is missing; a body
        // that is not JSON turns into an error text.
        try {
            JSONObject json = new JSONObject(r.body);
            out.status = json.optString("status", "");
            JSONArray yes = json.optJSONArray("approvals");
            JSONArray no = json.optJSONArray("rejections");
            out.approvals = yes != null ? yes.length() : 0;
            out.rejections = no != null ? no.length() : 0;
        } catch (Exception e) {
            out.err = "服务器响应异常";
        }
        return out;
    }

    /** Bans a user; returns the text to show. */
    public static String ban(Context ctx, String username) {
        // The username is encoded as a path segment.
        ServerApi.Resp r = ServerApi.post(AppUtils.getServerUrl(ctx) + "/api/users/" + ServerApi.encPath(username) + "/ban",
                "token=" + ServerApi.enc(AppUtils.getToken(ctx)));
        String err = errorOf(r);
        if (!err.isEmpty()) return err;
        try {
            // The server's msg is shown when present; otherwise, or when the body is not JSON, the
            // default text is returned.
            return new JSONObject(r.body).optString("msg", "已封禁");
        } catch (Exception e) {
            return "已封禁";
        }
    }

    /** GET path?token=...; null when the call failed. */
    private static JSONObject getJson(Context ctx, String path) {
        String token = AppUtils.getToken(ctx);
        // No request is sent without a token.
        if (token == null || token.isEmpty()) return null;
        ServerApi.Resp r = ServerApi.get(AppUtils.getServerUrl(ctx) + path + "?token=" + ServerApi.enc(token));
        if (!r.ok()) return null;
        try {
            return new JSONObject(r.body);
        } catch (Exception e) {
            return null;
        }
    }

    /** "" when the reply is 2xx with ok true, else a user-facing error. */
    private static String errorOf(ServerApi.Resp r) {
        // A negative code means no reply was received, which gets the connection-failure text.
        if (r.code < 0) return "无法连接服务器";
        try {
            // An empty body is read as {}. Examples: 500 with an empty body gives "HTTP 500"; 403
            // with {"msg":"x"} gives "x"; 200 with {"ok":false} and no msg gives "HTTP 200".
            JSONObject json = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
            if (r.ok() && json.optBoolean("ok", false)) return "";
            String msg = json.optString("msg", "");
            return msg.isEmpty() ? "HTTP " + r.code : msg;
        } catch (Exception e) {
            return "HTTP " + r.code;
        }
    }
}
