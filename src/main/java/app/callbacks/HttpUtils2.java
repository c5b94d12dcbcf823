/*
 * Two helpers for hand-built HTTP requests: one turns a failed response into a short message, and
 * one writes a single text field of a multipart form body.
 */
package app.callbacks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public abstract class HttpUtils2 {
    /**
     * Returns the error body's msg field when it is present and non-empty. Otherwise it returns
     * "HTTP <code>"; for example, a missing error stream, a non-JSON body or an empty msg on a 500
     * response gives "HTTP 500".
     */
    public static String readErrorMessage(HttpURLConnection conn, int responseCode) {
        try {
            InputStream inputStream = conn.getErrorStream();
            if (inputStream == null) {
                return "HTTP " + responseCode;
            }
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            try {
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    byteArrayOut.write(buffer, 0, bytesRead);
                }
            } finally {
                inputStream.close();
            }
            JSONObject json = new JSONObject(new String(byteArrayOut.toByteArray(), "UTF-8"));
            String message = json.optString("msg", "");
            return message.isEmpty() ? ("HTTP " + responseCode) : message;
        } catch (Exception ignored) {
            return androidx.activity.result.a_2.concat("HTTP ", responseCode);
        }
    }

    public static void writeFormPart(DataOutputStream output, String boundary, String fieldName, String value) throws IOException {
        // A null or empty value writes no part, so the field is absent rather than sent empty. The
        // value is UTF-8 encoded, unlike writeBytes, which keeps only the low byte of each char.
        if (value == null || value.isEmpty()) {
            return;
        }
        output.writeBytes("--" + boundary + "\r\n");
        output.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n\r\n");
        output.write(value.getBytes("UTF-8"));
        output.writeBytes("\r\n");
    }
}
