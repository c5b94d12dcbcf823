/*
 * Uploads a recorded play video as a background `Runnable`, reporting the outcome on the UI thread
 * of the `PublishActivity` held in `holder`. It first fetches an upload ticket; if that fails, it
 * reports the ticket message and stops. Otherwise it POSTs a multipart form with the ticket and
 * version, the non-empty text fields, score fields when a `PlayResult` exists, and the video file.
 * It then maps the response code to success or an error message. Every outcome, including
 * exceptions, ends in one `ActionResultTask` that carries `holder.c`, `holder.d`, the message and
 * the success flag.
 */
package app.callbacks;

import android.content.Context;
import android.util.Log;

import com.ralvetix.landelor.game.PlayResult;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.util.AppVersion;
import com.ralvetix.landelor.util.UploadTicket;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.landelor.support.AppUtils;

public final class VideoUploadTask implements Runnable {
    public final Context context;
    public final androidx.transition.a_2 holder; // target = PublishActivity, c and d = strings handed back with the result
    public final String token;
    public final String songName, desc, author, device, rating, videoPath;
    public final PlayResult playResult;

    public VideoUploadTask(PublishActivity context, androidx.transition.a_2 holder, PlayResult playResult, String token, String songName, String desc, String author, String device, String rating, String videoPath) {
        this.context = context; this.token = token; this.holder = holder;
        this.songName = songName; this.desc = desc; this.author = author;
        this.device = device; this.playResult = playResult; this.rating = rating; this.videoPath = videoPath;
    }

    @Override
    public void run() {
        boolean ok = false;
        String msg;
        HttpURLConnection conn = null;
        try {
            // The ticket must be obtained before opening the upload connection. The form sends it
            // as the "ticket" field.
            UploadTicket.Result tk = UploadTicket.fetch(context, token, "video");
            if (!tk.ok) {
                if (holder != null) {
                    PublishActivity activity = (PublishActivity) holder.target;
                    activity.runOnUiThread(new ActionResultTask(activity, (String) holder.c, (String) holder.d, tk.msg, false));
                }
                // The early return still passes through `finally`, where `conn` is null, so
                // nothing is disconnected.
                return;
            }

            // The boundary is derived from the current time, for example "Landelor" followed by
            // the millisecond clock value.
            String boundary = "Landelor" + System.currentTimeMillis();
            URL url = new URL(AppUtils.getServerUrl(context).concat("/api/videos/upload"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true); conn.setUseCaches(false); conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("X-App-Version", AppVersion.name(context));
            // Connect times out after 30 s and read after 180 s, to allow for the server
            // processing a large file.
            conn.setConnectTimeout(30000); conn.setReadTimeout(180000);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            HttpUtils.writeFormField(out, boundary, "ticket", tk.ticket);
            HttpUtils.writeFormField(out, boundary, "appVersion", AppVersion.name(context));
            if (songName != null && !songName.isEmpty()) {
                // `writeBytes` keeps only the low byte of each char. Field values are therefore
                // written as UTF-8 bytes, so non-ASCII song names survive, while headers stay
                // ASCII.
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"songName\"\r\n\r\n");
                out.write(songName.getBytes("UTF-8")); out.writeBytes("\r\n");
            }
            if (desc != null && !desc.isEmpty()) {
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"desc\"\r\n\r\n");
                out.write(desc.getBytes("UTF-8")); out.writeBytes("\r\n");
            }
            if (author != null && !author.isEmpty()) {
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"author\"\r\n\r\n");
                out.write(author.getBytes("UTF-8")); out.writeBytes("\r\n");
            }
            if (device != null && !device.isEmpty()) {
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"device\"\r\n\r\n");
                out.write(device.getBytes("UTF-8")); out.writeBytes("\r\n");
            }
            if (token != null && !token.isEmpty()) {
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
                out.write(token.getBytes("UTF-8")); out.writeBytes("\r\n");
            }
            // Score fields are sent only with a play result. "good" sums early and late hits, for
            // example 3 + 2 = "5".
            if (playResult != null) {
                HttpUtils.writeFormField(out, boundary, "rating", rating);
                HttpUtils.writeFormField(out, boundary, "score", String.valueOf(playResult.score));
                HttpUtils.writeFormField(out, boundary, "accuracy", String.valueOf(playResult.accuracy));
                HttpUtils.writeFormField(out, boundary, "error", String.valueOf(playResult.stdDevMs));
                HttpUtils.writeFormField(out, boundary, "combo", String.valueOf(playResult.maxCombo));
                HttpUtils.writeFormField(out, boundary, "perfect", String.valueOf(playResult.perfect));
                HttpUtils.writeFormField(out, boundary, "good", String.valueOf(playResult.goodEarly + playResult.goodLate));
                HttpUtils.writeFormField(out, boundary, "bad", String.valueOf(playResult.bad));
                HttpUtils.writeFormField(out, boundary, "miss", String.valueOf(playResult.miss));
            }
            File vf = new File(videoPath);
            out.writeBytes("--" + boundary + "\r\n");
            // The filename is URL-encoded, which keeps the header ASCII for `writeBytes`.
            out.writeBytes("Content-Disposition: form-data; name=\"video\"; filename=\"" + URLEncoder.encode(vf.getName(),"UTF-8") + "\"\r\n");
            out.writeBytes("Content-Type: video/mp4\r\n\r\n");
            FileInputStream fis = new FileInputStream(vf);
            byte[] buf = new byte[16384];
            // Streams the file in 16 KB chunks instead of loading it whole. The loop ends when
            // `read` returns -1 at end of file.
            int n; try { while ((n = fis.read(buf)) > 0) out.write(buf, 0, n); }
            finally { fis.close(); } out.writeBytes("\r\n");
            // The closing boundary ends with "--", which marks the end of the multipart body.
            out.writeBytes("--" + boundary + "--\r\n");
            out.flush(); out.close();
            int code = conn.getResponseCode();
            // Only 200 and 201 count as success. Any other code takes its message from the error
            // response.
            if (code == 200 || code == 201) { ok = true; msg = ""; }
            else { msg = HttpUtils.readErrorMessage(conn, code); }
        } catch (Exception e) {
            Log.e("VideoUploader", "upload failed", e);
            // Exceptions with no message fall back to the exception's simple class name, so the
            // message reported is never null.
            msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        } finally {
            // Runs on both success and failure, releasing the connection.
            if (conn != null) conn.disconnect();
        }
        // With a null holder, the result is only logged (on exception) and nothing is shown to the
        // user.
        if (holder != null) {
            PublishActivity activity = (PublishActivity) holder.target;
            activity.runOnUiThread(new ActionResultTask(activity, (String) holder.c, (String) holder.d, msg, ok));
        }
    }
}
