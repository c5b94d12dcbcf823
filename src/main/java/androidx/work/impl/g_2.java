/*
 * Runs one of several jobs chosen by kind: uploading a zip chart as a multipart POST, binding an
 * email through a JSON POST, loading author avatars and list covers, preloading splash media, and
 * handing work to compose, broadcast and cover helpers. run() casts the five generic slots to
 * whatever the chosen case expects, so each constructor call must pair a kind with matching
 * argument types or the cast throws ClassCastException. Cases that do network work report back
 * through a callback or by posting a task with runOnUiThread. Case 3 posts a new kind-4 instance
 * of this class, so the decoded cover is cached and applied on the UI thread.
 */
package androidx.work.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ResultActivity;
import com.ralvetix.landelor.ui.SplashActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.BroadcastApi;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.Downloads;
import com.ralvetix.landelor.util.UploadTicket;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

import app.callbacks.ActionResultTask;
import app.callbacks.HttpUtils2;
import app.callbacks.ImageApplyTask;
import app.callbacks.ItemViewHolder;
import app.callbacks.MultiCallback;
import app.callbacks.LandelorDialog;
import app.callbacks.PlaySession;
import app.callbacks.ProfileData;
import app.callbacks.ProfileFragment;
import app.callbacks.SplashStepTask;
import app.callbacks.VideoItem;
import app.landelor.support.AppUtils;

/**
 * Runnable that dispatches on kind 1–9. Any other value loads a cover through CoverFetcher. Each
 * case gives the owner, payload, text, view and listener slots its own meaning.
 */
public final class g_2 implements Runnable {
    // Selects which task run() performs
    public final int kind;

    /**
     * Meaning depends on kind: a MultiCallback in case 1, an activity or fragment in cases 2 to 8,
     * a Context in case 9, and the server URL string in the default case.
     */
    public final Object owner;
    /**
     * Holds a Context, a user or author id, a Bitmap, a verification code, a PlaySession, a
     * counter array, payload text or a cover string, depending on kind.
     */
    public final Object payload;
    /**
     * The only typed slot; it holds the file path, avatar URL, cover URL or cache key, email, or
     * video query, depending on kind, and in case 4 it is the key compared with the ImageView tag.
     */
    public final String text;
    /**
     * Usually the target view, but a String token in cases 1, 5 and 9, a ProfileData in case 6 and
     * a total-counter int array in case 7.
     */
    public final Object view;
    /**
     * Holds an upload name, name TextView, ItemViewHolder, dialog, channel id, server URL, send
     * callback or cover host, depending on kind.
     */
    public final Object listener;

    /**
     * Only used for kind 4, the UI-thread step that case 3 posts after decoding a cover. Here text
     * is the cache key and payload is the possibly null bitmap.
     */
    public g_2(MainActivity owner, Bitmap payload, String text, ImageView view, ItemViewHolder listener) {
        this.kind = 4;
        this.owner = owner;
        this.payload = payload;
        this.text = text;
        this.view = view;
        this.listener = listener;
    }

    /**
     * Generic constructor that takes the kind explicitly, with owner as the first argument.
     */
    public g_2(Object owner, String text, Object payload, Object view, Object listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
        this.payload = payload;
        this.view = view;
        this.listener = listener;
    }

    /**
     * Same slots as the previous constructor but with text first and listener typed as String. The
     * differing parameter order is what lets both overloads coexist.
     */
    public g_2(String text, Object owner, Object payload, Object view, String listener, int kind) {
        this.kind = kind;
        this.text = text;
        this.owner = owner;
        this.payload = payload;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Shared result flag for cases 1 and 5. It stays false on every early return and exception
        // path, so failures are reported with ok false.
        boolean ok = false;
        switch (kind) {
            case 1:
                String path = text;
                MultiCallback resultCallback = (MultiCallback) owner;
                Context context = (Context) payload;
                String token = (String) view;
                String name = (String) listener;
                String message = "";
                HttpURLConnection connection = null;
                try {
                    File file = new File(path);
                    // Rejects a missing file or any name not ending in .zip, checked
                    // case-insensitively, before any ticket is requested or connection opened.
                    if (!file.exists() || !file.getName().toLowerCase().endsWith(".zip")) {
                        resultCallback.deleteLocalChart("仅支持 zip 谱面包", false);
                        return;
                    }
                    // A ticket is fetched first and sent as a form field, so the upload only
                    // proceeds when UploadTicket reports ok. Otherwise its msg is passed straight
                    // to the callback.
                    UploadTicket.Result result = UploadTicket.fetch(context, token, "chart");
                    if (!result.ok) {
                        resultCallback.deleteLocalChart(result.msg, false);
                        return;
                    }
                    // The boundary is time-based, for example "LandelorChart" followed by the
                    // current epoch milliseconds. The same string must be used in the header and
                    // in every part.
                    String boundary = "LandelorChart" + System.currentTimeMillis();
                    connection = (HttpURLConnection) new URL(
                            AppUtils.getServerUrl(context).concat("/api/charts/upload")).openConnection();
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // Read timeout is four times the connect timeout, 120 versus 30 seconds, which
                    // leaves room for the server to answer after receiving a large archive.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(120000);
                    DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                    // Form fields go before the file part. A null token is sent as an empty value,
                    // and a null or empty name falls back to the file name, for example
                    // "song.zip".
                    HttpUtils2.writeFormPart(stream, boundary, "token", token == null ? "" : token);
                    HttpUtils2.writeFormPart(stream, boundary, "ticket", result.ticket);
                    HttpUtils2.writeFormPart(stream, boundary, "name",
                            name == null || name.isEmpty() ? file.getName() : name);
                    stream.writeBytes("--" + boundary + "\r\n");
                    // DataOutputStream.writeBytes keeps only the low eight bits of each char, so
                    // the file name is URL-encoded as UTF-8 to keep the header ASCII.
                    stream.writeBytes("Content-Disposition: form-data; name=\"chart\"; filename=\""
                            + URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n");
                    stream.writeBytes("Content-Type: application/zip\r\n\r\n");
                    FileInputStream fileStream = new FileInputStream(file);
                    try {
                        // Copies the archive in 16 KB chunks. The finally block closes the file
                        // stream even if a write to the connection fails midway.
                        byte[] buffer = new byte[16384];
                        int read;
                        while ((read = fileStream.read(buffer)) > 0) {
                            stream.write(buffer, 0, read);
                        }
                    } finally {
                        fileStream.close();
                    }
                    // The closing delimiter adds a trailing "--" after the boundary, which ends
                    // the multipart body. It must follow the raw file bytes after a CRLF.
                    stream.writeBytes("\r\n--" + boundary + "--\r\n");
                    stream.flush();
                    stream.close();
                    int code = connection.getResponseCode();
                    // Only HTTP 200 counts as success. Any other status, including other 2xx
                    // codes, goes through readErrorMessage to build the message.
                    ok = code == 200;
                    if (!ok) {
                        message = HttpUtils2.readErrorMessage(connection, code);
                    }
                } catch (Exception e) {
                    // An exception without a message falls back to a fixed text, so the callback
                    // never receives null.
                    message = e.getMessage() == null ? "上传异常" : e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reached after both success and failure: ok true comes with an empty message, and
                // ok false with the server or exception text.
                resultCallback.deleteLocalChart(message, ok);
                return;
            case 2:
                MainActivity activity = (MainActivity) owner;
                String avatar = this.text;
                String userId = (String) payload;
                CircleImageView image = (CircleImageView) view;
                TextView name2 = (TextView) listener;
                // A null avatar means the caller had no URL, so one is fetched through the
                // activity. An empty string is kept as-is and handled as a miss below.
                if (avatar == null) {
                    avatar = activity.fetchAvatar(userId);
                }
                if (avatar == null || avatar.isEmpty()) {
                    // A miss stores an empty string for the user, under the shared static map's
                    // lock, and returns without touching the views.
                    HashMap avatars = MainActivity.authorAvatarUrls;
                    synchronized (avatars) {
                        avatars.put(userId, "");
                    }
                    return;
                }
                HashMap avatars2 = MainActivity.authorAvatarUrls;
                synchronized (avatars2) {
                    avatars2.put(userId, avatar);
                }
                CoverFetcher.rememberAuthorAvatar(userId, avatar);
                // The bitmap is only applied when avatarBitmap returns non-null. ImageApplyTask
                // gets mode 0 here and 1 in case 8.
                Bitmap bitmap = CoverFetcher.avatarBitmap(avatar);
                if (bitmap != null) {
                    activity.runOnUiThread(new ImageApplyTask(image, userId, bitmap, name2, 0));
                    return;
                }
                return;
            case 3:
                MainActivity activity2 = (MainActivity) owner;
                String coverUrl = this.text;
                String key = (String) payload;
                ImageView coverImage = (ImageView) view;
                ItemViewHolder itemViewHolder = (ItemViewHolder) listener;
                // Forces a NullPointerException up front if the owner activity is null.
                activity2.getClass();
                Bitmap bitmap2 = null;
                // An empty cover URL skips all network work, but the kind-4 task below is still
                // posted with a null bitmap, so it does nothing.
                if (!coverUrl.isEmpty()) {
                    HttpURLConnection connection2 = null;
                    HttpURLConnection connection3 = null;
                    try {
                        connection2 = (HttpURLConnection) new URL(coverUrl).openConnection();
                        connection2.setConnectTimeout(8000);
                        connection2.setReadTimeout(8000);
                        // The first request only reads dimensions with inJustDecodeBounds. That
                        // stream is consumed, so a second connection is opened below to decode the
                        // pixels.
                        InputStream stream2 = connection2.getInputStream();
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(stream2, null, bounds);
                        stream2.close();
                        // Doubles the sample size until both sides fit within maxSize pixels
                        int sampleSize = 1;
                        int maxSize = 256;
                        // Integer division: a 1000x600 image gives 1000 > 256 at size 1 and 500 >
                        // 256 at size 2, then 250 and 150 at size 4, so it decodes at roughly
                        // 250x150.
                        while (bounds.outHeight / sampleSize > maxSize || bounds.outWidth / sampleSize > maxSize) {
                            sampleSize *= 2;
                        }
                        bounds.inSampleSize = sampleSize;
                        bounds.inJustDecodeBounds = false;
                        connection3 = (HttpURLConnection) new URL(coverUrl).openConnection();
                        connection3.setConnectTimeout(8000);
                        connection3.setReadTimeout(8000);
                        InputStream stream3 = connection3.getInputStream();
                        bitmap2 = BitmapFactory.decodeStream(stream3, null, bounds);
                        stream3.close();
                    } catch (Exception ignored) {
                    } finally {
                        if (connection2 != null) {
                            connection2.disconnect();
                        }
                        if (connection3 != null) {
                            connection3.disconnect();
                        }
                    }
                }
                // Hands off to kind 4 on the UI thread, passing key as the text that becomes the
                // cache key and tag to match.
                activity2.runOnUiThread(new g_2(activity2, bitmap2, key, coverImage, itemViewHolder));
                return;
            case 4:
                MainActivity activity3 = (MainActivity) owner;
                Bitmap bitmap3 = (Bitmap) payload;
                ImageView image2 = (ImageView) view;
                ItemViewHolder holder = (ItemViewHolder) listener;
                LruCache bitmapCache3 = MainActivity.bitmapCache;
                activity3.getClass();
                if (bitmap3 != null) {
                    String coverUrl2 = this.text;
                    // Caches the bitmap under the key whether or not the view still wants it. The
                    // ImageView is only set when its tag still equals that key, so a recycled row
                    // is not given another row's cover.
                    bitmapCache3.put(coverUrl2, bitmap3);
                    if (image2.getTag() != null && image2.getTag().equals(coverUrl2)) {
                        image2.setImageBitmap(bitmap3);
                    }
                    MainActivity.fadeInItem(holder);
                    return;
                }
                return;
            case 5:
                ProfileFragment profileFragment = (ProfileFragment) owner;
                String email = this.text;
                String verifyCode = (String) payload;
                String authToken = (String) view;
                LandelorDialog dialogRef = (LandelorDialog) listener;
                profileFragment.getClass();
                String serverMessage;
                HttpURLConnection connection4 = null;
                try {
                    String serverUrl = AppUtils.getServerUrl(profileFragment.requireContext());
                    connection4 = (HttpURLConnection) new URL(serverUrl.concat("/api/email/bind")).openConnection();
                    connection4.setDoOutput(true);
                    connection4.setRequestMethod("POST");
                    connection4.setRequestProperty("Content-Type", "application/json");
                    connection4.setConnectTimeout(30000);
                    connection4.setReadTimeout(30000);
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("email", email);
                    requestJson.put("code", verifyCode);
                    requestJson.put("token", authToken);
                    DataOutputStream output = new DataOutputStream(connection4.getOutputStream());
                    output.writeBytes(requestJson.toString());
                    output.flush();
                    output.close();
                    int status = connection4.getResponseCode();
                    // Any status outside 200–299 is read from the error stream. Success itself
                    // comes from the JSON "ok" field, not the status code.
                    InputStream input = (status < 200 || status >= 300) ? connection4.getErrorStream() : connection4.getInputStream();
                    // The \A delimiter makes next() return the whole stream as one token. An empty
                    // body becomes "{}", which gives ok false and the default message.
                    Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
                    String body = scanner.hasNext() ? scanner.next() : "{}";
                    scanner.close();
                    JSONObject root = new JSONObject(body);
                    ok = root.optBoolean("ok", false);
                    serverMessage = root.optString("msg", "绑定失败");
                } catch (Exception ex) {
                    serverMessage = ex.getMessage() != null ? ex.getMessage() : "绑定失败";
                } finally {
                    if (connection4 != null) {
                        connection4.disconnect();
                    }
                }
                // The result is only delivered when the fragment still has an activity. Otherwise
                // it is dropped.
                if (profileFragment.getActivity() != null) {
                    profileFragment.getActivity().runOnUiThread(
                            new ActionResultTask(profileFragment, serverMessage, ok, email, dialogRef, 2));
                    return;
                }
                return;
            case 6:
                ResultActivity resultActivity = (ResultActivity) owner;
                PlaySession playSession = (PlaySession) payload;
                ProfileData profileData = (ProfileData) view;
                String channelId = (String) listener;
                ResultActivity.onComposeDone(resultActivity, this.text, playSession, profileData, channelId);
                return;
            case 7:
                SplashActivity splashActivity = (SplashActivity) owner;
                int[] counters = (int[]) payload;
                int[] totalCounter = (int[]) view;
                String serverUrl2 = (String) listener;
                splashActivity.getClass();
                List videos;
                // A non-empty text asks fetchVideos for up to six items. An empty result, or a
                // null or empty text, falls back to fetchFeed.
                if (this.text != null && !this.text.isEmpty()) {
                    videos = AppUtils.fetchVideos(
                            AppUtils.getServerUrl(splashActivity),
                            this.text, true, 6, AppUtils.getUsername(splashActivity));
                    if (videos.isEmpty()) {
                        videos = AppUtils.fetchFeed(splashActivity);
                    }
                } else {
                    videos = AppUtils.fetchFeed(splashActivity);
                }
                // Caps preloading at six videos even when the fallback feed returns more.
                int size = Math.min(videos.size(), 6);
                for (int position = 0; position < size; position++) {
                    VideoItem video = (VideoItem) videos.get(position);
                    // counters[0] is raised before each download is scheduled: once per video and
                    // once more for each non-empty avatar URL. Six videos that all have avatars
                    // raise it by twelve.
                    counters[0]++;
                    Downloads.image(new c_2(splashActivity, video, totalCounter, counters, 15));
                    String absoluteUrl = CoverFetcher.absoluteUrl(video.avatar, serverUrl2);
                    if (!absoluteUrl.isEmpty()) {
                        counters[0]++;
                        Downloads.image(new c_2(splashActivity, absoluteUrl, totalCounter, counters, 16));
                    }
                }
                // If counters[0] is still zero after the loop, nothing was scheduled, so the
                // splash advances straight away through SplashStepTask step 3.
                if (counters[0] == 0) {
                    splashActivity.runOnUiThread(new SplashStepTask(splashActivity, 3));
                    return;
                }
                return;
            case 8:
                VideoFeedActivity feedActivity = (VideoFeedActivity) owner;
                String cachedAvatarUrl = this.text;
                String authorId = (String) payload;
                CircleImageView avatarView = (CircleImageView) view;
                TextView nameView = (TextView) listener;
                // Same flow as case 2, but it uses the activity's own avatarCache instance and
                // locks that map for each put.
                if (cachedAvatarUrl == null) {
                    cachedAvatarUrl = feedActivity.fetchAvatarUrl(authorId);
                }
                if (cachedAvatarUrl == null || cachedAvatarUrl.isEmpty()) {
                    HashMap avatarCache = feedActivity.avatarCache;
                    synchronized (avatarCache) {
                        feedActivity.avatarCache.put(authorId, "");
                    }
                    return;
                }
                synchronized (feedActivity.avatarCache) {
                    feedActivity.avatarCache.put(authorId, cachedAvatarUrl);
                }
                CoverFetcher.rememberAuthorAvatar(authorId, cachedAvatarUrl);
                Bitmap bitmap4 = CoverFetcher.avatarBitmap(cachedAvatarUrl);
                if (bitmap4 != null) {
                    feedActivity.runOnUiThread(new ImageApplyTask(avatarView, authorId, bitmap4, nameView, 1));
                    return;
                }
                return;
            case 9:
                Context context2 = (Context) owner;
                String payloadText = (String) payload;
                String token2 = (String) view;
                BroadcastApi.SendCallback sendCallback = (BroadcastApi.SendCallback) listener;
                // Delegates entirely: token, text and payload text go to postBroadcast, which
                // reports through the given callback.
                BroadcastApi.postBroadcast(context2, token2, this.text, payloadText, sendCallback);
                return;
            // Reached for any kind outside 1–9, including 0 and negative values. The slots are
            // cast for the cover-resolution call.
            default:
                String serverUrl3 = (String) owner;
                String cover = (String) payload;
                ImageView coverView = (ImageView) view;
                String coverHost = (String) listener;
                CoverFetcher.resolveAndCache(this.text, serverUrl3, cover, coverView, coverHost);
                return;
        }
    }
}
