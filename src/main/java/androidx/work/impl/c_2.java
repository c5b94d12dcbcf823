/*
 * Runs one background or UI job chosen by kind on four untyped captured values; each branch casts
 * them to the types it needs. Most branches make blocking HttpURLConnection calls against
 * AppUtils.getServerUrl, read JSON replies, and hand the outcome on through a callback,
 * runOnUiThread, AppUtils.runOnMainThread or AuthDialogs.mainHandler. The chart-editor branches
 * copy and load files, set fields on ChartEditorActivity, and post ChartEditorTask steps around
 * that work. MainActivity.authorAvatarUrls is the one shared static map, and every write to it
 * here holds its lock. Kinds 2, 3 and 4 touch views, dialogs or Toasts directly, so they need a
 * Looper thread; the network kinds block until their request ends.
 */
package androidx.work.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.e_2;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.ProfileSetupActivity;
import com.ralvetix.landelor.ui.ResultActivity;
import com.ralvetix.landelor.ui.SplashActivity;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.Crypto;
import com.ralvetix.landelor.util.ServerApi;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.ActionRunnable;
import app.callbacks.AuthDialogs;
import app.callbacks.AvatarUpdater;
import app.callbacks.ChatMessageTask2;
import app.callbacks.ChatSendTask;
import app.callbacks.ChartEditorTask;
import app.callbacks.JsonResultCallback;
import app.callbacks.MultiCallback;
import app.callbacks.PlaySession;
import app.callbacks.ProfileData;
import app.callbacks.ProfileFragment;
import app.callbacks.Record;
import app.callbacks.UploadCallback;
import app.callbacks.VideoItem;

import tasks.JudgeLinePose;

import app.landelor.support.AppUtils;

/**
 * Runs one of several background tasks, chosen by {@code kind}, on four captured arguments.
 */
public final class c_2 implements Runnable {
    /**
     * Picks the branch in run; values 1 to 15 have their own cases, and any other value, including
     * 0 or a negative, runs the default avatar-prefetch branch.
     */
    public final int kind;
    /**
     * The meaning and type of each of these four slots depend on kind; a value of the wrong type
     * fails only inside run, with a ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * kind comes last, after the four values, so callers must keep the slot order the chosen
     * branch casts to.
     */
    public c_2(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case returns on its own, so no branch falls through into the next.
        switch (this.kind) {
            case 1:
                copyUriToFile();
                return;
            case 2:
                onChartLoaded();
                return;
            case 3:
                finishChartSave();
                return;
            case 4:
                dismissAndNotify();
                return;
            case 5:
                sendEmailCode();
                return;
            case 6: {
                Context context = (Context) this.first;
                String userName = (String) this.second;
                String token = (String) this.third;
                JsonResultCallback callback = (JsonResultCallback) this.fourth;
                try {
                    // The user name and token are URL-encoded, so a name "a b" becomes "a+b" in
                    // the path; a null user name makes URLEncoder throw, which the catch turns
                    // into a failed result.
                    StringBuilder url = new StringBuilder(AppUtils.getServerUrl(context) + "/api/users/" + URLEncoder.encode(userName, "UTF-8") + "/profile");
                    // The token query part is added only when a token is present, so a null or
                    // empty token asks for the profile without one.
                    if (token != null && !token.isEmpty()) {
                        url.append("?token=");
                        url.append(URLEncoder.encode(token, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("X-Enc", "1");
                    // getResponseCode sends the request and blocks for up to the two 5000 ms
                    // timeouts.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        // A null decrypted body is read as an empty JSON object, so a 200 with no
                        // content still counts as success.
                        String body = Crypto.readAndDecrypt(connection, responseCode);
                        connection.disconnect();
                        // The callback runs on this worker thread, not the UI thread; any handoff
                        // to the UI is its own job.
                        callback.onResult(true, new JSONObject(body == null ? "{}" : body));
                        return;
                    }
                    connection.disconnect();
                    // Any status other than 200 gives false with an empty object, and a malformed
                    // body or network error gives the same through the catch.
                    callback.onResult(false, new JSONObject());
                    return;
                } catch (Exception ignored) {
                    callback.onResult(false, new JSONObject());
                    return;
                }
            }
            case 7: {
                LocalChartActivity localChartActivity = (LocalChartActivity) this.first;
                String imageUrl = (String) this.second;
                ImageView imageView = (ImageView) this.third;
                ImageView otherImageView = (ImageView) this.fourth;
                // getClass() is called only so that a null activity fails here with a
                // NullPointerException, before any network work.
                localChartActivity.getClass();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream inputStream = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode; in that case, and on
                    // any exception, nothing is posted and the image views stay as they were.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    connection.disconnect();
                    if (bitmap != null) {
                        // The decoded bitmap is handed to the UI thread together with both image
                        // views in one e_2 built with kind 11.
                        localChartActivity.runOnUiThread(new e_2(imageView, bitmap, otherImageView, 11));
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 8: {
                MainActivity mainActivity = (MainActivity) this.first;
                String avatarUrl = (String) this.second;
                String author = (String) this.third;
                CircleImageView avatarView = (CircleImageView) this.fourth;
                // A null or empty avatar URL both fall back to fetchAvatar for the author, so only
                // a non-empty URL skips that lookup.
                if (avatarUrl != null) {
                    mainActivity.getClass();
                    if (avatarUrl.isEmpty()) {
                        avatarUrl = mainActivity.fetchAvatar(author);
                    }
                } else {
                    avatarUrl = mainActivity.fetchAvatar(author);
                }
                if (avatarUrl != null && !avatarUrl.isEmpty()) {
                    // The map is shared across threads, so every put here holds its lock.
                    synchronized (MainActivity.authorAvatarUrls) {
                        MainActivity.authorAvatarUrls.put(author, avatarUrl);
                    }
                    // The URL is recorded in both the activity's map and CoverFetcher before the
                    // bitmap is fetched, so it stays stored even when avatarBitmap returns null.
                    CoverFetcher.rememberAuthorAvatar(author, avatarUrl);
                    Bitmap avatarBitmap = CoverFetcher.avatarBitmap(avatarUrl);
                    if (avatarBitmap != null) {
                        // The avatar view is updated on the UI thread only when a bitmap was
                        // obtained.
                        mainActivity.runOnUiThread(new AvatarUpdater(avatarView, author, avatarBitmap, 0));
                        return;
                    }
                    return;
                }
                synchronized (MainActivity.authorAvatarUrls) {
                    // When no URL could be found, the author is mapped to an empty string, so the
                    // map still gets an entry for them.
                    MainActivity.authorAvatarUrls.put(author, "");
                    return;
                }
            }
            case 9: {
                Context context = (Context) this.first;
                String token = (String) this.second;
                String peer = (String) this.third;
                UploadCallback callback = (UploadCallback) this.fourth;
                try {
                    // The peer is encoded as an empty string when null; a null token makes
                    // URLEncoder throw and sends the flow to the catch.
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.getServerUrl(context) + "/api/messages/thread?token=" + URLEncoder.encode(token, "UTF-8") + "&with=" + URLEncoder.encode(peer == null ? "" : peer, "UTF-8")).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("X-Enc", "1");
                    int responseCode = connection.getResponseCode();
                    // These defaults are what the callback receives when the status is not 200 or
                    // the reply lacks ok: not ok, no messages, not mutual, sending allowed, empty
                    // reason.
                    boolean ok = false;
                    ArrayList messages = new ArrayList();
                    boolean mutualValue = false;
                    boolean mutual = false;
                    boolean canSend = true;
                    String reason = "";
                    if (responseCode == 200) {
                        String body = Crypto.readAndDecrypt(connection, responseCode);
                        JSONObject result = new JSONObject(body == null ? "{}" : body);
                        boolean resultOk = result.optBoolean("ok", false);
                        if (resultOk) {
                            mutualValue = result.optBoolean("mutual", false);
                            canSend = result.optBoolean("can_send", true);
                            reason = result.optString("reason", "");
                            JSONArray messageArray = result.optJSONArray("messages");
                            if (messageArray != null) {
                                // Each message becomes a Record with text in value, img in key,
                                // time in time and mine in flag; from and read are read but not
                                // kept, and an element that is not an object aborts the whole load
                                // into the catch.
                                for (int index = 0; index < messageArray.length(); index++) {
                                    JSONObject message = messageArray.getJSONObject(index);
                                    Record record = new Record();
                                    message.optString("from", "");
                                    record.value = message.optString("text", "");
                                    record.key = message.optString("img", "");
                                    record.time = message.optLong("time", 0L);
                                    record.flag = message.optBoolean("mine", false);
                                    message.optBoolean("read", false);
                                    messages.add(record);
                                }
                            }
                        }
                        // mutual and ok change only inside the 200 branch, so a non-200 reply
                        // keeps both false.
                        mutual = mutualValue;
                        ok = resultOk;
                    }
                    connection.disconnect();
                    // The result is delivered on the main thread together with the peer, so the
                    // receiver can tell which thread it belongs to.
                    AppUtils.runOnMainThread(new ChatMessageTask2(callback, ok, peer, messages, mutual, canSend, reason));
                    return;
                } catch (Exception ignored) {
                    // Any exception, including a malformed reply, posts a ChatSendTask with kind 1
                    // for the same callback and peer instead of a message list.
                    AppUtils.runOnMainThread(new ChatSendTask(callback, peer, 1));
                    return;
                }
            }
            case 10: {
                Context context = (Context) this.first;
                String token = (String) this.second;
                String peer = (String) this.third;
                MultiCallback callback = (MultiCallback) this.fourth;
                // deleted starts false and becomes true only on a 200 whose decrypted body has ok
                // set to true.
                boolean deleted = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.getServerUrl(context) + "/api/messages/conversation?token=" + URLEncoder.encode(token, "UTF-8") + "&with=" + URLEncoder.encode(peer == null ? "" : peer, "UTF-8")).openConnection();
                    // The conversation is removed with an HTTP DELETE on the same token-and-peer
                    // query used to load the thread.
                    connection.setRequestMethod("DELETE");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("X-Enc", "1");
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        String body = Crypto.readAndDecrypt(connection, responseCode);
                        deleted = new JSONObject(body == null ? "{}" : body).optBoolean("ok", false);
                    }
                    connection.disconnect();
                } catch (Exception ignored) {
                    deleted = false;
                }
                // The outcome is posted exactly once, after the try, whether the request
                // succeeded, failed or threw.
                AppUtils.runOnMainThread(new JudgeLinePose(callback, deleted, 2));
                return;
            }
            case 11: {
                ProfileEditActivity profileEditActivity = (ProfileEditActivity) this.first;
                String nickname = (String) this.second;
                String gender = (String) this.third;
                String bio = (String) this.fourth;
                profileEditActivity.getClass();
                // An empty nickname is not sent and counts as saved; nickname must not be null,
                // since isEmpty is called on it.
                boolean nicknameSaved = nickname.isEmpty() || profileEditActivity.postUpdate("/api/users/me/nickname", "nickname", nickname);
                // The postUpdate call comes before the &&, so gender is always sent even when the
                // nickname update failed; the same holds for bio below.
                boolean genderSaved = profileEditActivity.postUpdate("/api/users/me/gender", "gender", gender) && nicknameSaved;
                // Only when all three updates succeed is true passed to the UI-thread
                // ActionRunnable; for example, a failed nickname post still sends gender and bio
                // but reports false.
                profileEditActivity.runOnUiThread(new ActionRunnable(profileEditActivity, profileEditActivity.postUpdate("/api/users/me/bio", "bio", bio) && genderSaved, nickname, gender, 5));
                return;
            }
            case 12: {
                ProfileFragment profileFragment = (ProfileFragment) this.first;
                String endpoint = (String) this.second;
                String imageType = (String) this.third;
                Uri uri = (Uri) this.fourth;
                profileFragment.getClass();
                boolean success = false;
                // The failure message stays this default unless the server sends a msg or an
                // exception carries a message.
                String message = "上传失败";
                DataOutputStream output = null;
                InputStream input = null;
                try {
                    String serverUrl = AppUtils.getServerUrl(profileFragment.requireContext());
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + endpoint).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // The boundary includes the current time in milliseconds, making it unlikely
                    // to occur inside the image bytes.
                    String boundary = "----LandelorBoundary" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // A chunk length of 0 asks HttpURLConnection for its default chunk size, so
                    // the image is streamed without knowing its length first.
                    connection.setChunkedStreamingMode(0);
                    output = new DataOutputStream(connection.getOutputStream());
                    // writeTokenPart writes the token form field first; the image part follows
                    // with its own opening boundary line.
                    ProfileFragment.writeTokenPart(output, boundary, AppUtils.getToken(profileFragment.requireContext()));
                    // The file name is the image type plus a timestamp, for example a type "cover"
                    // gives "cover_<millis>.jpg".
                    String fileName = imageType + "_" + System.currentTimeMillis() + ".jpg";
                    input = profileFragment.requireContext().getContentResolver().openInputStream(uri);
                    output.writeBytes("--" + boundary + "\r\n");
                    output.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + fileName + "\"\r\n");
                    output.writeBytes("Content-Type: image/*\r\n\r\n");
                    byte[] buffer = new byte[8192];
                    // openInputStream may return null; then the loop is skipped and an empty image
                    // part is sent.
                    while (input != null) {
                        int read = input.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    if (input != null) {
                        input.close();
                    }
                    // The CRLF ends the file data, and the boundary with a trailing "--" closes
                    // the multipart body.
                    output.writeBytes("\r\n");
                    output.writeBytes("--" + boundary + "--\r\n");
                    output.flush();
                    output.close();
                    int responseCode = connection.getResponseCode();
                    // Non-2xx replies are read from the error stream; the \A delimiter makes the
                    // Scanner return the whole stream as one token, and an empty stream becomes
                    // "{}".
                    Scanner scanner = new Scanner((responseCode < 200 || responseCode >= 300) ? connection.getErrorStream() : connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    String body = scanner.hasNext() ? scanner.next() : "{}";
                    scanner.close();
                    connection.disconnect();
                    JSONObject result = new JSONObject(body);
                    // A reply is a success only when its JSON has ok set to true; the returned url
                    // is passed through resolveUrl with the server URL before use.
                    if (result.optBoolean("ok", false)) {
                        success = true;
                        String resolvedUrl = ProfileFragment.resolveUrl(serverUrl, result.optString("url", ""));
                        if (profileFragment.getActivity() != null) {
                            // The UI update with the new image URL is posted only while the
                            // fragment is attached to an activity.
                            profileFragment.getActivity().runOnUiThread(new e_2(profileFragment, imageType, resolvedUrl, 18));
                        }
                    } else {
                        message = result.optString("msg", "上传失败");
                    }
                } catch (Exception e) {
                    // On an exception both streams go through AppUtils.closeFinally with that
                    // exception, and its message, when present, replaces the default text.
                    AppUtils.closeFinally(input, e);
                    AppUtils.closeFinally(output, e);
                    if (e.getMessage() != null) {
                        message = e.getMessage();
                    }
                }
                // The final status goes through b on the UI thread and is dropped if the fragment
                // has been detached; on success this is the second post after the e_2 one.
                if (profileFragment.getActivity() != null) {
                    profileFragment.getActivity().runOnUiThread(new b(profileFragment, success, message, 4));
                    return;
                }
                return;
            }
            case 13: {
                ProfileSetupActivity profileSetupActivity = (ProfileSetupActivity) this.first;
                String nickname = (String) this.second;
                String gender = (String) this.third;
                Uri avatarUri = (Uri) this.fourth;
                profileSetupActivity.getClass();
                String token = AppUtils.getToken(profileSetupActivity);
                boolean avatarUploaded = true;
                // An empty nickname or gender is skipped and counts as saved, unlike the profile
                // edit branch, which always sends gender.
                boolean profileSaved = nickname.isEmpty() ? true : profileSetupActivity.postForm("/api/users/me/nickname", "nickname", nickname);
                if (!gender.isEmpty()) {
                    boolean genderSaved = profileSetupActivity.postForm("/api/users/me/gender", "gender", gender);
                    profileSaved = profileSaved && genderSaved;
                }
                // Without an avatar URI, avatarUploaded stays true so the result depends only on
                // the text fields.
                if (avatarUri != null) {
                    avatarUploaded = false;
                    DataOutputStream output = null;
                    InputStream input = null;
                    try {
                        String serverUrl = AppUtils.getServerUrl(profileSetupActivity);
                        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl.concat("/api/users/me/avatar")).openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        String boundary = "----LandelorBoundary" + System.currentTimeMillis();
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        connection.setChunkedStreamingMode(0);
                        output = new DataOutputStream(connection.getOutputStream());
                        // The token field is written inline here, with a null token sent as an
                        // empty value.
                        output.writeBytes("--" + boundary + "\r\n");
                        output.writeBytes("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
                        output.writeBytes(token == null ? "" : token);
                        output.writeBytes("\r\n");
                        String fileName = "setup_" + System.currentTimeMillis() + ".jpg";
                        input = profileSetupActivity.getContentResolver().openInputStream(avatarUri);
                        output.writeBytes("--" + boundary + "\r\n");
                        output.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + fileName + "\"\r\n");
                        output.writeBytes("Content-Type: image/*\r\n\r\n");
                        byte[] buffer = new byte[8192];
                        // A null stream from openInputStream skips the copy and uploads an empty
                        // image part.
                        while (input != null) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        if (input != null) {
                            input.close();
                        }
                        output.writeBytes("\r\n");
                        output.writeBytes("--" + boundary + "--\r\n");
                        output.flush();
                        output.close();
                        int responseCode = connection.getResponseCode();
                        Scanner scanner = new Scanner((responseCode < 200 || responseCode >= 300) ? connection.getErrorStream() : connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                        String body = scanner.hasNext() ? scanner.next() : "{}";
                        scanner.close();
                        connection.disconnect();
                        JSONObject result = new JSONObject(body);
                        if (result.optBoolean("ok", false)) {
                            String avatarUrl = result.optString("url", "");
                            if (!avatarUrl.isEmpty()) {
                                // A relative URL is joined to the server URL with exactly one
                                // slash: with server S, both "img/a.jpg" and "/img/a.jpg" give
                                // "S/img/a.jpg", and a URL already starting with http is kept as
                                // it is.
                                if (!avatarUrl.startsWith("http")) {
                                    avatarUrl = serverUrl + (avatarUrl.startsWith("/") ? "" : "/") + avatarUrl;
                                }
                                AppUtils.saveProfileImages(profileSetupActivity, avatarUrl, null);
                            }
                            // Any reply with ok set to true counts as uploaded, even when no URL
                            // came back and nothing was saved.
                            avatarUploaded = true;
                        }
                    } catch (Exception e) {
                        // A failed upload leaves avatarUploaded false, so the combined result
                        // reported below is false.
                        AppUtils.closeFinally(input, e);
                        AppUtils.closeFinally(output, e);
                    }
                }
                // The reported result is true only when the text fields and the avatar, if one was
                // given, all succeeded.
                profileSetupActivity.runOnUiThread(new ActionRunnable(profileSetupActivity, profileSaved && avatarUploaded, nickname, gender, 6));
                return;
            }
            case 14:
                ResultActivity.composeVideo((ResultActivity) this.first, (PlaySession) this.second, (ProfileData) this.third, (String) this.fourth);
                return;
            case 15: {
                SplashActivity splashActivity = (SplashActivity) this.first;
                VideoItem videoItem = (VideoItem) this.second;
                int[] pending = (int[]) this.third;
                int[] total = (int[]) this.fourth;
                splashActivity.getClass();
                // The returned bitmap is not used here; only the call itself is needed before the
                // task is reported finished.
                CoverFetcher.coverBitmap(videoItem.cover, videoItem.url);
                // The two arrays are shared between the splash tasks and are passed on unchanged
                // to onTaskFinished.
                splashActivity.onTaskFinished(pending, total);
                return;
            }
            // Any kind without its own case ends up here and is read as an avatar prefetch with
            // the splash counters.
            default: {
                SplashActivity splashActivity = (SplashActivity) this.first;
                String avatarUrl = (String) this.second;
                int[] pending = (int[]) this.third;
                int[] total = (int[]) this.fourth;
                splashActivity.getClass();
                CoverFetcher.avatarBitmap(avatarUrl);
                splashActivity.onTaskFinished(pending, total);
                return;
            }
        }
    }

    /**
     * Copies the picked audio into the target file, then stores a copy in the chart folder and
     * decodes the waveform, posting ChartEditorTask steps 2, 3 and 4 to the UI thread around that
     * work.
     */
    private final void copyUriToFile() {
        try {
            ChartEditorActivity chartEditorActivity = (ChartEditorActivity) this.first;
            Uri uri = (Uri) this.second;
            File file = (File) this.third;
            String extension = (String) this.fourth;
            chartEditorActivity.getClass();
            try {
                // A null stream from openInputStream fails at the first read; that error and any
                // copy error reach the outer catch, which posts step 2 and leaves musicPath
                // unchanged.
                InputStream input = chartEditorActivity.getContentResolver().openInputStream(uri);
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                    } catch (Throwable copyError) {
                        try {
                            output.close();
                        } catch (Throwable closeError) {
                            copyError.addSuppressed(closeError);
                        }
                        throw copyError;
                    }
                    output.close();
                } catch (Throwable openError) {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Throwable closeError) {
                            openError.addSuppressed(closeError);
                        }
                    }
                    throw openError;
                }
                input.close();
            } catch (Exception ignored) {
                chartEditorActivity.runOnUiThread(new ChartEditorTask(chartEditorActivity, 2));
                return;
            }
            // musicPath is set only after the whole copy has succeeded, so a partial copy never
            // becomes the editor's music file.
            chartEditorActivity.musicPath = file.getAbsolutePath();
            File chartDir = chartEditorActivity.chartDirFor(chartEditorActivity.chartName);
            if (!chartDir.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, the copy
                // below fails and is ignored.
                chartDir.mkdirs();
            }
            try {
                // The chart-folder copy is named music plus the given extension, for example
                // ".mp3" gives "music.mp3"; a failure here is ignored and does not stop the steps
                // below.
                ChartEditorActivity.copyFile(file, new File(chartDir, "music" + extension));
            } catch (Exception ignored) {
            }
            // Step 3 is posted before the waveform decode, which runs on this thread, and step 4
            // is posted only after the decode has finished.
            chartEditorActivity.runOnUiThread(new ChartEditorTask(chartEditorActivity, 3));
            chartEditorActivity.decodeWaveform(file);
            chartEditorActivity.runOnUiThread(new ChartEditorTask(chartEditorActivity, 4));
        } catch (Throwable error) {
            // Any other throwable, such as a bad cast or an Error, leaves run unchanged through
            // rethrowUnchecked.
            throw rethrowUnchecked(error);
        }
    }

    private final void onChartLoaded() {
        ChartEditorActivity chartEditorActivity = (ChartEditorActivity) this.first;
        Chart chart = (Chart) this.second;
        String chartPath = (String) this.third;
        String musicPath = (String) this.fourth;
        // notifyReady runs on both the failure and the success path. The Toast needs a thread with
        // a Looper, so this kind must be run on one. An editor left without any chart closes.
        if (chart == null) {
            chartEditorActivity.notifyReady();
            Toast.makeText(chartEditorActivity, "载入失败", Toast.LENGTH_SHORT).show();
            if (chartEditorActivity.chart == null) chartEditorActivity.finish();
            return;
        }
        // The loaded chart replaces the current one before the cover search and the speed-event
        // pass read it.
        chartEditorActivity.chart = chart;
        String currentCover = chartEditorActivity.coverPath;
        // A folder scan for a cover happens only when no cover path is set yet.
        if (currentCover == null || currentCover.isEmpty()) {
            File parentFile = new File(chartPath).getParentFile();
            String cover = null;
            if (parentFile != null && parentFile.isDirectory()) {
                if (parentFile.isDirectory()) {
                    // list returns null when the folder cannot be read, and the scan is then
                    // skipped.
                    String[] names = parentFile.list();
                    if (names != null) {
                        int length = names.length;
                        int index = 0;
                        while (true) {
                            if (index >= length) {
                                break;
                            }
                            String name = names[index];
                            String lowerCase = name.toLowerCase();
                            // An "illustration" image wins; otherwise the last other image is used
                            if (lowerCase.startsWith("illustration") && (lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".webp"))) {
                                cover = new File(parentFile, name).getAbsolutePath();
                                break;
                            }
                            // Files starting with music or line are passed over; for example
                            // ["a.png", "b.webp", "line1.png"] gives b.webp, and the result
                            // depends on the order that File.list returns.
                            if ((lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".webp")) && !lowerCase.startsWith("music") && !lowerCase.startsWith("line") && !lowerCase.equals("chart.json")) {
                                cover = new File(parentFile, name).getAbsolutePath();
                            }
                            index++;
                        }
                    }
                }
                // When no image is found, the cover path is left as it was.
                if (cover != null) {
                    chartEditorActivity.coverPath = cover;
                }
            }
        }
        // Every non-null judge line gets ensureSpeedEvents before the editor view is given the
        // chart.
        for (JudgeLine judgeLine : chartEditorActivity.chart.judgeLineList) {
            if (judgeLine != null) {
                ChartEditorActivity.ensureSpeedEvents(judgeLine);
            }
        }
        // Selection goes back to the first line, because a line index from the old chart may not
        // exist in the new one.
        chartEditorActivity.selectedLine = 0;
        // The given music path replaces the current one only when it is non-empty and the current
        // path is null or points to a missing file.
        if (musicPath != null && !musicPath.isEmpty() && (chartEditorActivity.musicPath == null || !new File(chartEditorActivity.musicPath).exists())) {
            chartEditorActivity.musicPath = musicPath;
            chartEditorActivity.prepareMusic();
            chartEditorActivity.decodeWaveform(new File(musicPath));
        }
        chartEditorActivity.refreshLineFields();
        chartEditorActivity.showChartInfo(chartPath);
        // setChart comes after selectedLine is reset, so the view receives the new selection
        // index.
        chartEditorActivity.editorView.setChart(chartEditorActivity.chart, chartEditorActivity.selectedLine);
        chartEditorActivity.loadCover();
        chartEditorActivity.rebuildLineList();
        chartEditorActivity.showPlaceHint();
        // notifyReady comes last, after every view has been refreshed for the new chart.
        chartEditorActivity.notifyReady();
    }

    /**
     * Starts the game from the saved chart and always clears busy, even when startGame throws, in
     * which case the exception still propagates.
     */
    private final void finishChartSave() {
        ChartEditorActivity chartEditorActivity = (ChartEditorActivity) this.first;
        String title = (String) this.second;
        String chartPath = (String) this.third;
        String musicPath = (String) this.fourth;
        try {
            chartEditorActivity.startGame(title, chartPath, musicPath);
        } finally {
            chartEditorActivity.busy = false;
        }
    }

    private final void dismissAndNotify() {
        ChartHomeFragment chartHomeFragment = (ChartHomeFragment) this.first;
        ProgressDialog progressDialog = (ProgressDialog) this.second;
        String chartPath = (String) this.third;
        // The music path, then the chart's name.
        String[] musicAndName = (String[]) this.fourth;
        chartHomeFragment.getClass();
        // The progress dialog is dismissed before the editor is opened; the array must hold at
        // least two elements.
        progressDialog.dismiss();
        chartHomeFragment.openChartEditor(chartPath, musicAndName[0], musicAndName[1]);
    }

    private final void sendEmailCode() {
        String email = (String) this.first;
        String purpose = (String) this.second;
        Context context = (Context) this.third;
        TextView statusView = (TextView) this.fourth;
        boolean sent = false;
        String message = "发送失败";
        try {
            // The request body is a JSON object with just the email and purpose fields.
            JSONObject request = new JSONObject();
            request.put("email", email);
            request.put("purpose", purpose);
            ServerApi.Resp response = ServerApi.postJson(AppUtils.getServerUrl(context).concat("/api/email/send_code"), request.toString());
            // An empty response body is read as "{}", so ok defaults to false; a null body throws
            // and goes to the catch.
            JSONObject result = new JSONObject(response.body.isEmpty() ? "{}" : response.body);
            boolean ok = result.optBoolean("ok", false);
            // A msg from the server wins; without one, the text depends on ok.
            message = result.optString("msg", ok ? "验证码已发送" : "发送失败");
            sent = ok;
        } catch (Exception e) {
            // An exception with no message keeps the default failure text.
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
        }
        // Both outcomes are posted through the shared main handler, so the status view is updated
        // on its thread.
        AuthDialogs.mainHandler.post(new ActionRunnable(context, message, statusView, sent));
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown unchanged; the RuntimeException return type only lets
        // callers write throw so the compiler treats the path as ending.
        throw (T) thrown;
    }
}
