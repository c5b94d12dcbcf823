/*
 * A single Runnable that carries seven different jobs, chosen by kind. These are: binding an
 * email, a generic encrypted form post, sending a chat message, starting recorded play, filling
 * the profile editor, filling the profile page, and publishing a video. Each constructor fills the
 * same generic slots (target, text1-3, extra, extra2), and run() casts them back to the types its
 * branch expects. Kinds 0 to 2 do blocking network I/O, and kind 6 reads display metrics and
 * starts a thread. Kinds 3 to 5 touch views directly, so they must be run on the UI thread.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.game.PlayResult;
import com.ralvetix.landelor.ui.PlayActivity;
import com.ralvetix.landelor.ui.PlayRecorderActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.util.Crypto;
import com.ralvetix.landelor.util.ServerApi;
import com.ralvetix.landelor.util.VersionGate;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {

    /**
     * The meaning of each slot depends on kind. For kind 0, target is a Context, extra the dialog
     * and extra2 the bind callback. For kind 6, target is a PublishActivity, extra a hint View and
     * extra2 a string.
     */
    public final Object target;
    /**
     * 0 means email bind, 1 form post with a JSON callback, 2 message send, 3 start play, 4
     * profile editor fill, and 5 profile page fill. Kind 6, or any other value, takes the default
     * publish branch.
     */
    public final int kind;
    public final String text1;
    public final String text2;
    public final String text3;
    public final Object extra;
    public final Object extra2;

    /**
     * Kind 6 publish task. extra is the view used to show a blocking message, and extra2 is
     * forwarded to VideoUploadTask as extraText.
     */
    public BackgroundTask(PublishActivity target, View extra, String text1, String text2, String text3,
                          String extra2) {
        kind = 6;
        this.target = target;
        this.extra = extra;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.extra2 = extra2;
    }

    /**
     * Generic constructor for kinds 1 to 5. The objects passed must match the casts in that kind's
     * branch of run(), or run() throws ClassCastException.
     */
    public BackgroundTask(Object target, String text1, String text2, String text3, String extra,
                          Object extra2, int kind) {
        this.kind = kind;
        this.target = target;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.extra = extra;
        this.extra2 = extra2;
    }

    /**
     * Kind 0 email bind. text1 is the email, text2 the verification code and text3 the token.
     */
    public BackgroundTask(String text1, String text2, String text3, Context target,
                          LandelorDialog extra, BindCallback extra2) {
        kind = 0;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.target = target;
        this.extra = extra;
        this.extra2 = extra2;
    }

    @Override
    public void run() {
        int kind = this.kind;
        Object target = this.target;
        Object extra = this.extra;
        Object extra2 = this.extra2;
        String text1 = this.text1;
        String text2 = this.text2;
        String text3 = this.text3;

        switch (kind) {
            case 0:
            {
                Context context = (Context) target;
                LandelorDialog dialog = (LandelorDialog) extra;
                BindCallback callback = (BindCallback) extra2;
                // This default text is kept when the request fails without producing any message
                // of its own.
                String msg = "绑定失败";
                boolean success = false;
                try {
                    JSONObject body = new JSONObject();
                    body.put("email", text1);
                    body.put("code", text2);
                    body.put("token", text3);
                    String api = AppUtils.getServerUrl(context).concat("/api/email/bind");
                    ServerApi.Resp resp = ServerApi.postJson(api, body.toString());
                    String respBody = resp.body;
                    // An empty response body parses as an empty object, so ok reads false and the
                    // failure text stays.
                    JSONObject json = new JSONObject(respBody.isEmpty() ? "{}" : respBody);
                    success = json.optBoolean("ok", false);
                    // A server-supplied msg always wins. Otherwise the text follows ok; for
                    // example, a body of {"ok":true} yields success with the default success text.
                    msg = json.optString("msg", success ? "绑定成功" : msg);
                } catch (Exception e) {
                    msg = e.getMessage();
                    // Exceptions such as a null pointer carry no message, so the default failure
                    // text is restored.
                    if (msg == null) msg = "绑定失败";
                }
                final boolean finalSuccess = success;
                final String finalEmail = text1;
                final LandelorDialog dialogRef = dialog;
                final BindCallback callbackRef = callback;
                final String finalMsg = msg;
                // The outcome is posted to AuthDialogs.mainHandler as a RequestTask rather than
                // handled here, so the dialog and callback are touched from that handler's thread.
                AuthDialogs.mainHandler.post(new RequestTask(context, finalMsg, finalSuccess,
                        finalEmail, dialogRef, callbackRef));
                return;
            }
            case 1:
            {
                Context context = (Context) target;
                String text = (String) extra;
                JsonResultCallback callback = (JsonResultCallback) extra2;
                HttpURLConnection conn = null;
                try {
                    // text1 is the path appended to the server URL, and text2 is the token. text3,
                    // if set, names one extra form field whose value comes from extra.
                    String url = AppUtils.getServerUrl(context) + text1;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.setDoOutput(true);
                    // A null token is sent as an empty value, and a null extra value is sent as
                    // empty too.
                    String token = text2 != null ? text2 : "";
                    StringBuilder sb = new StringBuilder();
                    sb.append("token=").append(URLEncoder.encode(token, "UTF-8"));
                    if (text3 != null) {
                        String safe = text != null ? text : "";
                        // Only the value is URL-encoded, not the field name. For example, text3
                        // "bio", extra "hi there" and token "abc" give "token=abc&bio=hi+there".
                        sb.append("&").append(text3).append("=")
                                .append(URLEncoder.encode(safe, "UTF-8"));
                    }
                    String raw = sb.toString();
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The plain form body goes through Crypto.encrypt, and the X-Enc headers flag
                    // this. X-Enc-CT repeats the content type of the plain form, while
                    // Content-Length is the length of the encrypted bytes.
                    conn.setRequestProperty("X-Enc", "1");
                    conn.setRequestProperty("X-Enc-CT", "application/x-www-form-urlencoded");
                    byte[] data = Crypto.encrypt(raw.getBytes("UTF-8"));
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.write(data);
                    os.flush();
                    os.close();
                    int code = conn.getResponseCode();
                    JSONObject result = new JSONObject();
                    // For any status other than 200, the response is not read and result stays an
                    // empty object.
                    if (code == 200) {
                        String plain = Crypto.readAndDecrypt(conn, code);
                        if (plain != null && !plain.isEmpty()) {
                            result = new JSONObject(plain);
                        }
                    }
                    conn.disconnect();
                    final boolean ok = code == 200 && result.optBoolean("ok", false);
                    final JSONObject finalResult = result;
                    final JsonResultCallback callbackRef = callback;
                    // The callback runs on whichever thread runs this task; it is not posted to
                    // the main thread.
                    callbackRef.onResult(ok, finalResult);
                } catch (Exception e) {
                    if (conn != null) conn.disconnect();
                    final JsonResultCallback callbackRef = callback;
                    // Any exception is reported as failure with an empty JSON object.
                    callbackRef.onResult(false, new JSONObject());
                }
                return;
            }
            case 2:
            {
                Context context = (Context) target;
                String text = (String) extra;
                ChartCallback callback = (ChartCallback) extra2;
                HttpURLConnection conn = null;
                try {
                    // to, content and img default to empty. text1 is not guarded, so a null token
                    // makes URLEncoder.encode throw and the catch branch reports failure.
                    String to = text2 != null ? text2 : "";
                    String content = text3 != null ? text3 : "";
                    String img = text != null ? text : "";

                    String url = AppUtils.getServerUrl(context).concat("/api/messages/send");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.setDoOutput(true);

                    StringBuilder sb = new StringBuilder();
                    sb.append("token=").append(URLEncoder.encode(text1, "UTF-8"));
                    sb.append("&to=").append(URLEncoder.encode(to, "UTF-8"));
                    sb.append("&text=").append(URLEncoder.encode(content, "UTF-8"));
                    sb.append("&img=").append(URLEncoder.encode(img, "UTF-8"));
                    String body = sb.toString();

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("X-Enc", "1");
                    conn.setRequestProperty("X-Enc-CT", "application/x-www-form-urlencoded");
                    byte[] enc = Crypto.encrypt(body.getBytes("UTF-8"));
                    conn.setRequestProperty("Content-Length", String.valueOf(enc.length));
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.write(enc);
                    os.flush();
                    os.close();
                    final int code = conn.getResponseCode();
                    Record record = null;
                    boolean sentValue = false;
                    String reason = "";
                    // A non-200 status leaves sent false, reason empty and record null. A 200 with
                    // ok false carries the server's reason. A 200 with ok true but no message
                    // object sends with a null record.
                    if (code == 200) {
                        String respPlain = Crypto.readAndDecrypt(conn, code);
                        String respStr = respPlain != null ? respPlain : "{}";
                        JSONObject resp = new JSONObject(respStr);
                        if (resp.optBoolean("ok", false)) {
                            sentValue = true;
                            JSONObject json = resp.optJSONObject("message");
                            if (json != null) {
                                Record saved = new Record();
                                json.optString("from", "");
                                // The server message maps as text to value, img to key, time to
                                // time and mine to flag.
                                saved.value = json.optString("text", "");
                                saved.key = json.optString("img", "");
                                saved.time = json.optLong("time", 0L);
                                saved.flag = json.optBoolean("mine", false);
                                json.optBoolean("read", false);
                                record = saved;
                            }
                        } else {
                            String respReason = resp.optString("reason", "");
                            reason = respReason;
                        }
                    }
                    conn.disconnect();
                    final boolean sent = sentValue;
                    final String finalReason = reason;
                    final Record savedRecord = record;
                    // Success or a server refusal is delivered on the main thread through an
                    // ActionRunnable.
                    AppUtils.runOnMainThread(new ActionRunnable(callback, sent, savedRecord, finalReason));
                } catch (Exception e) {
                    if (conn != null) conn.disconnect();
                    // Exceptions take a separate route, a CallbackRunner with code 1, instead of
                    // an ActionRunnable.
                    AppUtils.runOnMainThread(new CallbackRunner(callback, 1));
                }
                return;
            }
            case 3:
            {
                PlayRecorderActivity activity = (PlayRecorderActivity) target;
                String musicPath = text1;
                String chartPath = text2;
                String bgPath = text3;
                String songName = (String) extra;
                String difficulty = (String) extra2;
                // A missing music or chart path means the download failed. The background path is
                // optional.
                if (musicPath == null || chartPath == null) {
                    Toast.makeText(activity, "谱面下载失败", Toast.LENGTH_LONG).show();
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, PlayActivity.class);
                    intent.putExtra("extra_music_path", musicPath);
                    intent.putExtra("extra_chart_path", chartPath);
                    if (bgPath != null) intent.putExtra("extra_bg_path", bgPath);
                    intent.putExtra("extra_song_name", songName);
                    intent.putExtra("extra_difficulty", difficulty);
                    // The recording flag is always true here, because this branch is reached only
                    // from PlayRecorderActivity.
                    intent.putExtra("extra_record_video", true);
                    activity.startActivity(intent);
                    // The recorder activity is finished in both branches, so it never stays on the
                    // back stack.
                    activity.finish();
                }
                return;
            }
            case 4:
            {
                // Every string here is dereferenced with isEmpty, so callers must pass "" rather
                // than null for absent values.
                ProfileEditActivity activity = (ProfileEditActivity) target;
                String nickname = text1;
                String gender = text2;
                String initialBio = text3;
                String avatar = (String) extra;
                String background = (String) extra2;
                if (!nickname.isEmpty()) {
                    // Server values fill a field only when it is still empty, so text the user has
                    // already typed is not overwritten. The nickname check ignores whitespace, but
                    // the bio check does not.
                    if (activity.nicknameInput.getText().toString().trim().isEmpty()) {
                        activity.nicknameInput.setText(nickname);
                    }
                }
                activity.setGender(gender);
                if (!initialBio.isEmpty()) {
                    if (activity.bioInput.getText().toString().isEmpty()) {
                        activity.bioInput.setText(initialBio);
                        // The counter shows the length out of 65; for example, a 12-character bio
                        // shows "12/65".
                        activity.bioCountText.setText(initialBio.length() + "/65");
                    }
                }
                // The avatar is loaded at size 240 and the background at 720.
                if (!avatar.isEmpty()) activity.loadImage(240, activity.avatarImage, avatar);
                if (!background.isEmpty()) activity.loadImage(720, activity.backgroundImage, background);
                return;
            }
            case 5:
            {
                ProfileFragment fragment = (ProfileFragment) target;
                String avatar = text1;
                String background = text2;
                String nickname = text3;
                String gender = (String) extra;
                JSONObject profile = (JSONObject) extra2;
                if (!avatar.isEmpty()) {
                    // Each image URL is saved on its own, with null passed for the other one.
                    AppUtils.saveProfileImages(fragment.requireContext(), avatar, null);
                    fragment.loadImage(200, fragment.avatarImage, avatar);
                }
                if (!background.isEmpty()) {
                    AppUtils.saveProfileImages(fragment.requireContext(), null, background);
                    fragment.loadImage(600, fragment.backgroundImage, background);
                }
                if (!nickname.isEmpty()) {
                    fragment.requireContext().getSharedPreferences("landelor_account", Context.MODE_PRIVATE)
                            .edit().putString("nickname", nickname).apply();
                    fragment.nameText.setText(nickname);
                }
                // Profile info is saved even when the nickname is empty, whereas the separate
                // nickname preference is written only when it is non-empty.
                AppUtils.saveProfileInfo(fragment.requireContext(), nickname, gender);
                // Missing bio, likes or followers fall back to empty and zero, and an empty bio
                // hides its view.
                String serverBio = profile.optString("bio", "");
                int likes = profile.optInt("likes", 0);
                int followers = profile.optInt("followers", 0);
                if (!serverBio.isEmpty()) {
                    fragment.bioText.setVisibility(View.VISIBLE);
                    fragment.bioText.setText(serverBio);
                } else {
                    fragment.bioText.setVisibility(View.GONE);
                }
                fragment.likesText.setText("获赞 " + likes);
                fragment.followersText.setText("粉丝 " + followers);
                // A null or empty gender hides the gender label.
                if (gender != null && !gender.isEmpty()) {
                    fragment.genderText.setText("性别：" + gender);
                    fragment.genderText.setVisibility(View.VISIBLE);
                } else {
                    fragment.genderText.setVisibility(View.GONE);
                }
                return;
            }
            default:
            {
                PublishActivity activity = (PublishActivity) target;
                View hintText = (View) extra;
                String extraText = (String) extra2;

                // A non-empty block message stops publishing. It is shown on the UI thread and
                // nothing is uploaded.
                String block = VersionGate.publishBlockMsg(activity);
                if (!block.isEmpty()) {
                    activity.runOnUiThread(new androidx.room.e_2(activity, hintText, block, 19));
                    return;
                }

                // Video path, play result and chart hash are read from the activity before the
                // upload thread starts.
                final String vp = activity.videoPath;
                final PlayResult result = activity.playResult;
                final String chartHash = activity.rating;
                // Tablet when the screen diagonal is at least 7 inches, or by smallest width if dpi is unknown
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                float xdpi = displayMetrics.xdpi;
                String dt = "手机";
                float ydpi;
                // For example, 1080x2340 px at 400 dpi is 2.7x5.85 in, about 6.44 in diagonal, so
                // it counts as a phone. 1600x2560 px at 320 dpi is 5x8 in, about 9.43 in, so it
                // counts as a tablet.
                if (xdpi > 0.0F && (ydpi = displayMetrics.ydpi) > 0.0F) {
                    float widthInches = displayMetrics.widthPixels / xdpi;
                    float heightInches = displayMetrics.heightPixels / ydpi;
                    if (Math.sqrt(heightInches * heightInches + widthInches * widthInches) >= 7.0) {
                        dt = "平板";
                    }
                } else if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    dt = "平板";
                }
                androidx.transition.a_2 resultHolder = new androidx.transition.a_2(activity, text2, text3, 4);
                // The upload runs on a new thread, so run() returns without waiting for it.
                new Thread(new VideoUploadTask(activity, resultHolder, result, extraText, text1, text2, text3, dt, chartHash, vp)).start();
                return;
            }
        }
    }
}
