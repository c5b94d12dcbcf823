/*
 * Runs one of four jobs chosen by kind, and what the shared fields mean depends on the
 * constructor. Kind 0 shows a toast and, on success, saves the value as the email, dismisses the
 * dialog and passes the value to the callback. Kind 1 POSTs the email and password as JSON, plus a
 * code when flag is set, then posts a LoginResultTask to the UI thread. Kind 2 and any other kind
 * read a follow-state JSON result, cache is_following under text and update a follow button if the
 * holder still shows the same item.
 */
package app.callbacks;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Applies binding and follow-state results, and performs the login request.
 */
public final class RequestTask implements Runnable {

    /**
     * Field meaning varies by kind. For example, payload is a JSON reply under the first
     * constructor, the value to store under the second, and the request path under the third.
     */
    public final boolean flag;
    public final int kind;
    public final Context context;
    public final String text;
    public final Object payload;
    public final Object holder;
    public final Object extra;

    public RequestTask(AppCompatActivity context, boolean flag, JSONObject json,
               String tempUrl, RecyclerView.ViewHolder holder, VideoItem item, int kind) {
        this.kind = kind;
        this.context = context;
        this.flag = flag;
        this.payload = json;
        this.text = tempUrl;
        this.holder = holder;
        this.extra = item;
    }

    /**
     * Fixes kind 0: text is the toast message, flag marks success, payload is the value saved as
     * the email, holder is the dialog and extra is the callback.
     */
    public RequestTask(Context context, String tempUrl, boolean thumbnail,
               String baseUrl, LandelorDialog dialog, BindCallback callback) {
        this.kind = 0;
        this.context = context;
        this.text = tempUrl;
        this.flag = thumbnail;
        this.payload = baseUrl;
        this.holder = dialog;
        this.extra = callback;
    }

    /**
     * Fixes kind 1: text is the email, the second string becomes the request path, the third the
     * password and the last the code, which is sent only when flag is true.
     */
    public RequestTask(LoginActivity loginActivity, String email, String password, String cacheKey, boolean useLocalThumbnail, String cachedVideoUrl) {
        this.kind = 1;
        this.context = loginActivity;
        this.text = email;
        this.payload = password;
        this.holder = cacheKey;
        this.flag = useLocalThumbnail;
        this.extra = cachedVideoUrl;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String value = (String) payload;
                LandelorDialog dialog = (LandelorDialog) holder;
                BindCallback callback = (BindCallback) extra;
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                if (flag) {
                    AppUtils.saveEmail(context, value);
                    if (dialog != null) {
                        dialog.animateDismiss();
                    }
                    // A non-null callback must be a SettingsCallbacks, or the cast fails.
                    if (callback != null) {
                        ((SettingsCallbacks) callback).applyText(value);
                    }
                } else if (text.contains("已被") && dialog != null) {
                    dialog.animateDismiss();
                }
                break;
            }
            case 1: {
                LoginActivity loginActivity = (LoginActivity) context;
                String path = (String) payload;
                String password = (String) holder;
                String code = (String) extra;

                boolean ok = false;
                String token = "";
                String role = "user";
                String username = text;
                String email = text;
                String message;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(AppUtils.getServerUrl(loginActivity)
                            + path).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    // Connecting and reading each give up after 30 seconds.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    JSONObject request = new JSONObject();
                    request.put("email", text);
                    request.put("password", password);
                    if (flag) {
                        request.put("code", code);
                    }
                    DataOutputStream output = new DataOutputStream(connection.getOutputStream());
                    output.writeBytes(request.toString());
                    output.flush();
                    output.close();
                    int responseCode = connection.getResponseCode();
                    // Error statuses read the error stream so the server's msg can still be shown.
                    // A null stream or an empty body parses as {}.
                    InputStream input = responseCode >= 200 && responseCode < 300
                            ? connection.getInputStream() : connection.getErrorStream();
                    String body = "{}";
                    if (input != null) {
                        // The \A delimiter makes next() return the whole stream as one token.
                        Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
                        body = scanner.hasNext() ? scanner.next() : "{}";
                        scanner.close();
                    }
                    JSONObject response = new JSONObject(body);
                    ok = response.optBoolean("ok", false);
                    token = response.optString("token", "");
                    role = response.optString("role", "user");
                    username = response.optString("username", text);
                    email = response.optString("email", text);
                    String msg = response.optString("msg", "");
                    // The message is msg, or "HTTP <code>" when the call failed without one; for
                    // example, a 500 with no msg gives "HTTP 500". A successful reply without msg
                    // gives an empty message.
                    message = !ok && msg.isEmpty() ? "HTTP " + responseCode : msg;
                } catch (Exception e) {
                    // Any failure, including a body that isn't JSON, leaves ok false and uses the
                    // exception's message, or its class name when the message is null.
                    message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // The result is posted after failures too, so the login screen hears back every
                // time.
                loginActivity.runOnUiThread(new LoginResultTask(loginActivity, ok, token, username, role, email, flag, message));
                break;
            }
            case 2:{
                final VideoFeedHolder finalHolder = (VideoFeedHolder) holder;
                final VideoItem finalItem = (VideoItem) extra;

                final boolean success;
                final boolean isFollowing;
                // A result counts only when flag is set and a JSON object exists. Otherwise
                // nothing is cached or changed.
                if (flag && payload != null) {
                    isFollowing = ((JSONObject) payload).optBoolean("is_following", false);
                    success = true;
                } else {
                    success = false;
                    isFollowing = false;
                }

                if (!success) return;

                // The state is stored in MainActivity's static cache under text.
                MainActivity.cachedUrls.put(text, isFollowing);
                // The holder may have been rebound to another item, so the button is updated only
                // while it still shows this video.
                if (finalHolder.path.equals(finalItem.url)) {
                    MainActivity.applyFollowState(finalHolder, isFollowing);
                }
                break;
            } default: {
                // Mirrors kind 2 for VideoFeedActivity: holder must be a VideoItemHolder, and the
                // button is updated only while it still shows this item's url.
                final VideoItemHolder finalHolder = (VideoItemHolder) holder;
                final VideoItem finalItem = (VideoItem) extra;

                final boolean success;
                final boolean isFollowing;
                if (flag && payload != null) {
                    isFollowing = ((JSONObject) payload).optBoolean("is_following", false);
                    success = true;
                } else {
                    success = false;
                    isFollowing = false;
                }

                if (!success) return;

                VideoFeedActivity.cache.put(text, isFollowing);
                if (finalHolder.videoUrl.equals(finalItem.url)) {
                    VideoFeedActivity.setFollowButtonState(finalHolder, isFollowing);
                }
                break;
            }
        }
    }
}
