/*
 * Sends one view report for a video on whatever thread runs it. The constructor only captures the
 * values, and run builds a JSON body, encrypts it and posts it once, with no retry and no result
 * returned to the caller.
 */
package app.callbacks;

import android.content.Context;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.util.Crypto;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * {@link Runnable} that POSTs a view of a video by its {@code id}, reporting {@code token} and the
 * {@code dwellMs} watch duration, encrypting the request body with {@link Crypto}
 * ({@code X-Enc} headers).
 *
 * <p>Any error (network, HTTP, crypto) is swallowed silently.
 */
public final class VideoViewReporter implements Runnable {
    public final Context context;
    public final String id;
    public final String token;
    public final long dwellMs;

    public VideoViewReporter(Context context, String id, String token, long dwellMs) {
        this.context = context;
        this.id = id;
        this.token = token;
        this.dwellMs = dwellMs;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String id = this.id;
        String token = this.token;
        long dwellMs = this.dwellMs;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.getServerUrl(context) + "/api/videos/" + id + "/view").openConnection();
            connection.setRequestMethod("POST");
            // Connect and read each time out after 8000 ms, so a stalled server ends the report
            // through the swallowed exception instead of blocking the thread indefinitely.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Enc", "1");
            connection.setRequestProperty("X-Enc-CT", "application/json");
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("dwell_ms", dwellMs);
            byte[] encrypted = Crypto.encrypt(body.toString().getBytes("UTF-8"));
            // Content-Length is the encrypted byte count, not the JSON text length, because only
            // the ciphertext is written to the stream.
            connection.setRequestProperty("Content-Length", String.valueOf(encrypted.length));
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.write(encrypted);
            dataOutputStream.flush();
            dataOutputStream.close();
            // Calling getResponseCode waits for the server's reply, but the code itself is not
            // checked, so error statuses end the report the same way as success.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception ignored) {
        }
    }
}
