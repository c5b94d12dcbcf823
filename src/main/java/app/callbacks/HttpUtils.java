/*
 * Two HTTP helpers: one turns a failed response into a message for the user, the other writes one
 * text part of a multipart form body.
 */
package app.callbacks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

 public abstract class HttpUtils {
    public static String readErrorMessage(HttpURLConnection c, int code) {
        try {
            InputStream es = c.getErrorStream();
            // Without an error body the message falls back to the status, e.g. "HTTP 404".
            if (es == null) return "HTTP " + code;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = es.read(buf)) > 0) bos.write(buf, 0, n);
            } finally {
                es.close();
            }
            JSONObject err = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
            String msg = err.optString("msg", "");
            // A missing or empty msg also gives the status form.
            return msg.isEmpty() ? "HTTP " + code : msg;
        } catch (Exception e) { return androidx.activity.result.a_2.concat("HTTP ", code); }
    }

    // 写一个文本表单字段，值为空时跳过。
    public static void writeFormField(DataOutputStream o, String boundary,
                                       String name, String value) throws IOException {
        if (value == null || value.isEmpty()) return;
        o.writeBytes("--" + boundary + "\r\n");
        o.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        // The value goes through write with UTF-8 bytes because writeBytes keeps only the low byte
        // of each char, which would garble non-ASCII text.
        o.write(value.getBytes("UTF-8"));
        o.writeBytes("\r\n");
    }

}
