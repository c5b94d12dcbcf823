/*
 * Carries one pending step as a single Runnable: the int kind chosen at construction picks one of
 * eleven branches in run(), and the three Object slots plus the boolean are cast to whatever that
 * branch needs. Most branches take a screen as owner and update its views, lists or preferences
 * from an earlier result. Branch 1 calls ReviewApi and branch 4 performs a multipart HTTP upload;
 * each then posts a follow-up task with runOnUiThread. The casts succeed only when the
 * constructor's arguments match the kind, so callers must pair the right argument types with the
 * right kind.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.ProfileSetupActivity;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.BroadcastApi;
import com.ralvetix.landelor.util.ImageUploader;
import com.ralvetix.landelor.util.ReviewApi;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;

import app.landelor.support.AppUtils;
import app.core.ViewIds;

public final class ActionRunnable implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    /**
     * Receiver of the action: a Context, an Activity, a chart callback or an
     * ImageUploader.Callback, depending on kind. run() casts it without checking, so a mismatch
     * throws ClassCastException.
     */
    public final Object owner;
    /**
     * value and extra are the kind-specific payloads, such as a message, a JSON response, an item,
     * a path or views. flag is the branch's yes/no input, such as success or avatar versus
     * background.
     */
    public final Object value;
    public final Object extra;
    public final boolean flag;

    /**
     * Generic constructor for callers that supply kind directly. It takes flag before value, which
     * is the reverse of the Activity constructor at the end of this class.
     */
    public ActionRunnable(Object owner, boolean flag, Object value, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.flag = flag;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Fields are copied into locals once. Branch 4 later reassigns the local extra, and the
        // field itself stays unchanged.
        boolean flag = this.flag;
        int kind = this.kind;
        Object extra = this.extra;
        Object value = this.value;
        Object owner = this.owner;
        switch (kind) {
            // Kind 0 shows the message as a long toast. If a TextView was given, flag true hands
            // it to AuthDialogs.updateCountdown with 60. flag false re-enables it at full opacity
            // and restores its send-code label.
            case 0:
                Context context = (Context) owner;
                String message = (String) value;
                TextView textView = (TextView) extra;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                if (textView != null) {
                    if (flag) {
                        AuthDialogs.updateCountdown(textView, 60);
                        return;
                    }
                    textView.setEnabled(true);
                    textView.setAlpha(1f);
                    textView.setText("发送验证码");
                    return;
                }
                return;
            // Kind 1 calls ReviewApi.act directly on whichever thread runs this Runnable. Only the
            // follow-up ActionResultTask, carrying the result string, item, flag and holder, is
            // posted to the UI thread.
            case 1:
                LocalChartActivity localChartActivity = (LocalChartActivity) owner;
                ReviewApi.Item item = (ReviewApi.Item) value;
                FeedItemViewHolder2 reviewHolder = (FeedItemViewHolder2) extra;
                // The getClass() result is discarded; the call only throws NullPointerException
                // early if owner is null.
                localChartActivity.getClass();
                String actResult = ReviewApi.act(localChartActivity, item, flag);
                localChartActivity.runOnUiThread(new ActionResultTask(localChartActivity, actResult, item, flag, reviewHolder));
                return;
            // Kind 2 handles a comment-delete response on MainActivity. flag false shows the
            // server's msg, or a default failure text. A true proposal field means only a deletion
            // proposal was filed, and the list is left as it is. Otherwise the comment is removed
            // from tempItems.
            case 2:
                MainActivity mainActivity = (MainActivity) owner;
                JSONObject response = (JSONObject) value;
                CommentItem commentItem = (CommentItem) extra;
                mainActivity.getClass();
                if (!flag) {
                    Toast.makeText(mainActivity, response.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.optBoolean("proposal", false)) {
                    Toast.makeText(mainActivity, "已提交删除提案，等待其他审核员同意", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(mainActivity, "已删除", Toast.LENGTH_SHORT).show();
                ArrayList items = mainActivity.tempItems;
                // indexOf compares with equals. If the comment is no longer present it returns -1,
                // and both the removal and the adapter notification are skipped, which keeps the
                // list and the adapter in step.
                int index = items.indexOf(commentItem);
                if (index >= 0) {
                    items.remove(index);
                    mainActivity.commentAdapter.notifyItemRemoved(index);
                    return;
                }
                return;
            // Kind 3 forwards flag and the message to an owner that must be both a ChartCallback
            // and an UploadCallback. The Record that the kind-3 constructor stores in extra is not
            // read here.
            case 3:
                ((UploadCallback) ((ChartCallback) owner)).notifyResult(flag, (String) value);
                return;
            // Kind 4 posts the image at uri as multipart/form-data to the server URL plus
            // uploadPath. The body holds a token part, then an image part. flag true names the
            // file avatar_<millis>.jpg; false names it bg_<millis>.jpg.
            case 4:
                ProfileEditActivity profileEditActivity = (ProfileEditActivity) owner;
                String uploadPath = (String) value;
                Uri uri = (Uri) extra;
                profileEditActivity.getClass();
                boolean uploaded = false;
                String imageUrl = "";
                HttpURLConnection connection = null;
                DataOutputStream output = null;
                InputStream imageStream = null;
                try {
                    String serverUrl = AppUtils.getServerUrl(profileEditActivity);
                    URL url = new URL(serverUrl + uploadPath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // The boundary includes the current time in milliseconds. Each part starts
                    // with --boundary, and the body ends with --boundary--, as the multipart
                    // format requires.
                    String boundary = "----LandelorBoundary" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // A chunk length of 0 makes HttpURLConnection use its default chunk size. The
                    // image is therefore streamed and never buffered whole to compute a
                    // Content-Length.
                    connection.setChunkedStreamingMode(0);
                    output = new DataOutputStream(connection.getOutputStream());
                    output.writeBytes("--" + boundary + "\r\n");
                    output.writeBytes("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
                    output.writeBytes(AppUtils.getToken(profileEditActivity));
                    output.writeBytes("\r\n");
                    if (flag) {
                        extra = "avatar_";
                    } else {
                        extra = "bg_";
                    }
                    String fileName = (String) extra + System.currentTimeMillis() + ".jpg";
                    imageStream = profileEditActivity.getContentResolver().openInputStream(uri);
                    output.writeBytes("--" + boundary + "\r\n");
                    output.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + fileName + "\"\r\n");
                    output.writeBytes("Content-Type: image/*\r\n\r\n");
                    byte[] buffer = new byte[8192];
                    // Copies the image in 8192-byte blocks. If the resolver returns a null stream,
                    // an empty image part is written and the request still goes out.
                    while (imageStream != null) {
                        int read = imageStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    if (imageStream != null) {
                        imageStream.close();
                    }
                    output.writeBytes("\r\n");
                    output.writeBytes("--" + boundary + "--\r\n");
                    output.flush();
                    output.close();
                    int responseCode = connection.getResponseCode();
                    // A status outside 200–299 reads the error stream instead, so a JSON error
                    // body is still parsed. For example, a 413 response is read through
                    // getErrorStream().
                    InputStream responseStream = (responseCode < 200 || responseCode >= 300) ? connection.getErrorStream() : connection.getInputStream();
                    // The \A delimiter makes Scanner return the whole body as one token. An empty
                    // body becomes "{}", which parses with ok absent and so counts as not
                    // uploaded.
                    Scanner scanner = new Scanner(responseStream, "UTF-8").useDelimiter("\\A");
                    String body = scanner.hasNext() ? scanner.next() : "{}";
                    scanner.close();
                    JSONObject json = new JSONObject(body);
                    uploaded = json.optBoolean("ok", false);
                    if (uploaded) {
                        // Only when ok is true is the url field, resolved against serverUrl by
                        // toAbsoluteUrl, kept as the result.
                        imageUrl = ProfileEditActivity.toAbsoluteUrl(serverUrl, json.optString("url", ""));
                    }
                } catch (Exception ignored) {
                } finally {
                    // Each close is guarded separately, so a failure closing the image stream
                    // still lets the output close and the connection disconnect.
                    try {
                        if (imageStream != null) {
                            imageStream.close();
                        }
                    } catch (Exception closeError) {
                    }
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (Exception closeError) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reached after the finally block on every path, including exceptions. The task
                // receives uploaded false and an empty URL when anything failed.
                profileEditActivity.runOnUiThread(new CoverUpdateRunnable(profileEditActivity, uploaded, imageUrl, flag));
                return;
            // Kind 5 completes a profile save. It clears saving and restores the save button
            // first, so a failed save can be retried. On success it stores the profile and closes
            // the screen with RESULT_OK.
            case 5:
                ProfileEditActivity profileEditActivity2 = (ProfileEditActivity) owner;
                String nickname = (String) value;
                String bio = (String) extra;
                profileEditActivity2.saving = false;
                profileEditActivity2.saveButton.setEnabled(true);
                profileEditActivity2.saveButton.setText("保存");
                if (flag) {
                    // An empty nickname is not written to the landelor_account preferences.
                    // saveProfileInfo then receives null instead of the empty string.
                    if (!nickname.isEmpty()) {
                        profileEditActivity2.getSharedPreferences("landelor_account", Context.MODE_PRIVATE).edit().putString("nickname", nickname).apply();
                    }
                    AppUtils.saveProfileInfo(profileEditActivity2, nickname.isEmpty() ? null : nickname, bio);
                    AppUtils.markProfileDone(profileEditActivity2);
                    Toast.makeText(profileEditActivity2, "已保存", Toast.LENGTH_SHORT).show();
                    profileEditActivity2.setResult(Activity.RESULT_OK);
                    profileEditActivity2.finish();
                    return;
                }
                Toast.makeText(profileEditActivity2, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            // Kind 6 is the setup-screen counterpart. Success saves nickname and bio exactly as
            // given, marks the profile done and finishes. Failure only re-enables mainButton and
            // shows a toast.
            case 6:
                ProfileSetupActivity profileSetupActivity = (ProfileSetupActivity) owner;
                String setupNickname = (String) value;
                String setupBio = (String) extra;
                if (flag) {
                    profileSetupActivity.getClass();
                    AppUtils.saveProfileInfo(profileSetupActivity, setupNickname, setupBio);
                    AppUtils.markProfileDone(profileSetupActivity);
                    Toast.makeText(profileSetupActivity, "资料已保存", Toast.LENGTH_SHORT).show();
                    profileSetupActivity.setResult(Activity.RESULT_OK);
                    profileSetupActivity.finish();
                    return;
                }
                profileSetupActivity.mainButton.setEnabled(true);
                Toast.makeText(profileSetupActivity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            // Kind 7 applies a review decision on ReviewActivity. A non-empty value is an error
            // message; it is shown and both pending lists stay untouched.
            case 7:
                ReviewActivity reviewActivity = (ReviewActivity) owner;
                String error = (String) value;
                ReviewApi.Item reviewedItem = (ReviewApi.Item) extra;
                reviewActivity.getClass();
                if (!error.isEmpty()) {
                    Toast.makeText(reviewActivity, error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(reviewActivity, flag ? "已通过" : "已拒绝", Toast.LENGTH_SHORT).show();
                // Videos are removed from pendingVideos and charts from pendingCharts. The adapter
                // is refreshed only when currentTab matches that list (1 for videos, 0 for
                // charts). updateBadges runs in either case.
                if (reviewedItem.video) {
                    reviewActivity.pendingVideos.remove(reviewedItem);
                    if (reviewActivity.currentTab == 1) {
                        reviewActivity.reviewList.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    reviewActivity.pendingCharts.remove(reviewedItem);
                    if (reviewActivity.currentTab == 0) {
                        reviewActivity.reviewList.getAdapter().notifyDataSetChanged();
                    }
                }
                reviewActivity.updateBadges();
                return;
            // Kind 8 acts only when flag is true. It shows view and, if present, extraView. It
            // loads the quota into tv_shout_quota through BroadcastApi when that view exists, and
            // it attaches SettingsClickListener kind 13 to view.
            case 8:
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                View view = (View) value;
                View extraView = (View) extra;
                settingsActivity.getClass();
                if (flag) {
                    view.setVisibility(View.VISIBLE);
                    if (extraView != null) {
                        extraView.setVisibility(View.VISIBLE);
                    }
                    TextView quotaView = (TextView) settingsActivity.findViewById(ViewIds.tv_shout_quota);
                    if (quotaView != null) {
                        BroadcastApi.quota(settingsActivity, new ChartActionCallback(quotaView, 6));
                    }
                    view.setOnClickListener(new SettingsClickListener(settingsActivity, 13));
                    return;
                }
                return;
            // Kind 9 follows the same steps as kind 2, but for VideoFeedActivity and its comments
            // list.
            case 9:
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) owner;
                JSONObject videoResponse = (JSONObject) value;
                CommentItem videoComment = (CommentItem) extra;
                videoFeedActivity.getClass();
                if (!flag) {
                    Toast.makeText(videoFeedActivity, videoResponse.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (videoResponse.optBoolean("proposal", false)) {
                    Toast.makeText(videoFeedActivity, "已提交删除提案，等待其他审核员同意", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(videoFeedActivity, "已删除", Toast.LENGTH_SHORT).show();
                ArrayList comments = videoFeedActivity.comments;
                int videoIndex = comments.indexOf(videoComment);
                if (videoIndex >= 0) {
                    comments.remove(videoIndex);
                    videoFeedActivity.commentAdapter.notifyItemRemoved(videoIndex);
                    return;
                }
                return;
            default:
                // Any kind not handled above passes the owner, flag and two strings to
                // ImageUploader.deliver.
                ImageUploader.deliver((ImageUploader.Callback) owner, flag, (String) value, (String) extra);
                return;
        }
    }

    /**
     * Kind 0 constructor: a toast message plus an optional send-code button.
     */
    public ActionRunnable(Context context, String message, TextView textView, boolean flag) {
        this.kind = 0;
        this.owner = context;
        this.value = message;
        this.extra = textView;
        this.flag = flag;
    }

    /**
     * Kind 3 constructor. The request is stored in extra, but run() never reads it.
     */
    public ActionRunnable(ChartCallback chartCallback, boolean flag, Record request, String message) {
        this.kind = 3;
        this.owner = chartCallback;
        this.flag = flag;
        this.extra = request;
        this.value = message;
    }

    /**
     * Constructor for screen-owned kinds. Unlike the generic constructor, it takes value before
     * flag.
     */
    public ActionRunnable(Activity activity, Object value, boolean flag, Object extra, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.value = value;
        this.flag = flag;
        this.extra = extra;
    }
}
