package com.ralvetix.landelor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import androidx.room.e_2;
import app.callbacks.ActionRunnable;
import app.callbacks.BackgroundTask2;
import app.callbacks.BitmapLoader;
import app.callbacks.HttpUtils;
import app.callbacks.ImageLoadTask;
import app.landelor.support.AppUtils;

/**
 * Uploads a picked image (comment and chat images) and shows images from the server in views.
 */
public final class ImageUploader {
    private static final int MAX_SIDE_PX = 1024;
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private ImageUploader() {
    }

    /**
     * url is the uploaded image's URL (absolute or server-relative); error is a user-facing text.
     */
    public interface Callback {
        void onDone(boolean ok, String url, String error);
    }

    /** Uploads on a worker thread; the callback runs on the UI thread. */
    public static void upload(Context ctx, Uri uri, Callback cb) {
        // Kinds above 25 of e_2 run uploadAsync with (context, uri, callback).
        new Thread(new e_2(ctx.getApplicationContext(), uri, cb, 26)).start();
    }

    /**
     * Blocking multipart POST of token and image to /api/upload/image; the result is posted to the
     * UI thread.
     */
    public static void uploadAsync(Context ctx, Uri uri, Callback cb) {
        boolean ok = false;
        String url = "";
        String error = "上传失败";
        try {
            String boundary = "----LandelorBoundary" + System.currentTimeMillis();
            HttpURLConnection conn = (HttpURLConnection) new URL(AppUtils.getServerUrl(ctx) + "/api/upload/image").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            HttpUtils.writeFormField(out, boundary, "token", AppUtils.getToken(ctx));
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"image_" + System.currentTimeMillis() + ".jpg\"\r\n");
            out.writeBytes("Content-Type: image/*\r\n\r\n");
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                in.close();
            }
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            int code = conn.getResponseCode();
            InputStream body = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            JSONObject json = new JSONObject(body != null ? new String(BitmapLoader.readAll(body), "UTF-8") : "{}");
            conn.disconnect();
            ok = json.optBoolean("ok", false) && !json.optString("url", "").isEmpty();
            if (ok) url = json.optString("url", "");
            else error = json.optString("msg", error);
        } catch (Exception e) {
            if (e.getMessage() != null) error = e.getMessage();
        }
        // ActionRunnable's default kind hands the result to deliver on the UI thread.
        sMain.post(new ActionRunnable(cb, ok, url, error, 10));
    }

    public static void deliver(Callback cb, boolean ok, String url, String error) {
        if (cb != null) cb.onDone(ok, url, error);
    }

    /**
     * Shows the image at pathOrUrl (resolved against baseUrl when relative) in view; the view is
     * tagged with the URL so a recycled view does not get a late image.
     */
    public static void loadInto(ImageView view, String pathOrUrl, String baseUrl) {
        String url = CoverFetcher.absoluteUrl(pathOrUrl, baseUrl);
        view.setTag(url);
        if (url.isEmpty()) return;
        Downloads.image(new BackgroundTask2(10, url, view));
    }

    /** Blocking download and decode; the bitmap is posted to the view if its tag still matches. */
    public static void fetchAndShow(ImageView view, String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            byte[] data = BitmapLoader.readAll(conn.getInputStream());
            conn.disconnect();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (opts.outWidth / sample > MAX_SIDE_PX || opts.outHeight / sample > MAX_SIDE_PX) sample *= 2;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (bitmap != null) sMain.post(new ImageLoadTask(view, url, bitmap, 5));
        } catch (Exception ignored) {
        }
    }

    public static void setBitmapIfTagMatches(ImageView view, String tag, Bitmap bitmap) {
        if (tag != null && tag.equals(view.getTag())) view.setImageBitmap(bitmap);
    }
}
