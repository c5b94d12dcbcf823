/*
 * Posts a comment for one video, optionally as a reply or with an image link, and reports the
 * outcome through a CommentResponseHandler. run() builds a URL-encoded form, encrypts it with
 * Crypto.encrypt and sends it as a POST to the video's comments endpoint. On HTTP 200 it decrypts
 * the reply with Crypto.readAndDecrypt and parses it as JSON. The handler is called on the thread
 * that executes run(). Its success flag is true only when the status is 200 and the JSON has ok
 * set to true.
 */
package app.callbacks;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.util.Crypto;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

        public final class CommentPoster implements Runnable {
            public final Context context;
            public final String videoId;
            public final String token;
            public final String text;
            public final String replyTo;
            public final String imageUrl;
            public final CommentResponseHandler callback;

            public CommentPoster(AppCompatActivity context, String videoId, String token, String text, String replyTo, String imageUrl, CommentResponseHandler callback) {
                this.context = context;
                this.videoId = videoId;
                this.token = token;
                this.text = text;
                this.replyTo = replyTo;
                this.imageUrl = imageUrl;
                this.callback = callback;
            }

            @Override
            public final void run() {
                Context context = this.context;
                String videoId = this.videoId;
                CommentResponseHandler callback = this.callback;
                try {
                    StringBuilder builder;
                    byte[] encryptedBody;
                    DataOutputStream stream = null;
                    int code;
                    JSONObject json;
                    String responseBody;

                    HttpURLConnection conn = (HttpURLConnection) new URL(AppUtils.getServerUrl(context) + "/api/videos/" + videoId + "/comments").openConnection();

                    conn.setRequestMethod("POST");
                    // Connect and read each give up after 8000 ms. A timeout raises an exception,
                    // which ends in the unsuccessful result at the bottom.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.setDoOutput(true);

                    builder = new StringBuilder("token=");

                    // A null token or text is sent as an empty value rather than omitted, so the
                    // form always has both keys. reply_to and image are appended only when
                    // non-empty.
                    builder.append(URLEncoder.encode(this.token != null ? this.token : "", "UTF-8"));
                    builder.append("&text=");

                    builder.append(URLEncoder.encode(this.text != null ? this.text : "", "UTF-8"));

                    if (this.replyTo != null && !this.replyTo.isEmpty()) {
                        builder.append("&reply_to=");
                        builder.append(URLEncoder.encode(this.replyTo, "UTF-8"));
                    }

                    if (this.imageUrl != null && !this.imageUrl.isEmpty()) {
                        builder.append("&image=");
                        builder.append(URLEncoder.encode(this.imageUrl, "UTF-8"));
                    }

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // X-Enc marks the body as encrypted, and X-Enc-CT repeats the content type of
                    // the plain form carried inside it.
                    conn.setRequestProperty("X-Enc", "1");
                    conn.setRequestProperty("X-Enc-CT", "application/x-www-form-urlencoded");

                    // The form body is sent encrypted.
                    encryptedBody = Crypto.encrypt(builder.toString().getBytes("UTF-8"));

                    // Content-Length is the size of the encrypted bytes, not of the plain form.
                    conn.setRequestProperty("Content-Length", String.valueOf(encryptedBody.length));

                    try {
                    stream = new DataOutputStream(conn.getOutputStream());
                    stream.write(encryptedBody);
                    stream.flush();
                    stream.close();

                    code = conn.getResponseCode();

                    json = new JSONObject();

                    // A non-200 response is not read. json stays an empty object, so optBoolean
                    // later yields false.
                    if (code == 200) {
                        responseBody = Crypto.readAndDecrypt(conn, code);
                        if (responseBody != null && !responseBody.isEmpty()) {
                            json = new JSONObject(responseBody);
                        }
                    }

                    } finally {
                        // This cleanup runs whether or not sending or reading threw, so the
                        // connection is disconnected before the handler is reached.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception ignored) {
                            }
                        }
                        conn.disconnect();
                    }

                    // A missing or false ok field counts as failure even with status 200. The
                    // parsed JSON is passed either way.
                    callback.onResult(code == 200 && json.optBoolean("ok", false), json);
                    return;
                } catch (Exception e) {
                    // Any failure is reported as an unsuccessful result below.
                }
                // Reached only after an exception; the handler then gets false with an empty JSON
                // object.
                callback.onResult(false, new JSONObject());
            }
        }
