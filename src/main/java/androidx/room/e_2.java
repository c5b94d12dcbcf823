package androidx.room;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;


import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.ChartLoader;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.BroadcastApi;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.Crypto;
import com.ralvetix.landelor.util.ImageUploader;
import com.ralvetix.landelor.util.ReviewApi;
import com.ralvetix.landelor.util.ZipPackUtils;

import app.landelor.support.AppUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.ActionRunnable;
import app.callbacks.BitmapLoader;
import app.callbacks.CommentAdapter;
import app.callbacks.CommentAdapter2;
import app.callbacks.CommentHolder;
import app.callbacks.CommentItem;
import app.callbacks.EmptyListCallbackTask;
import app.callbacks.EmptyResultTask;
import app.callbacks.FileImportActivity;
import app.callbacks.ImageViewUpdater;
import app.callbacks.ImportResultTask;
import app.callbacks.InteractionRecord;
import app.callbacks.ItemRecord;
import app.callbacks.ItemsCallback;
import app.callbacks.JsonResponseCallback;
import app.callbacks.ListResultCallback;
import app.callbacks.ListResultCallback2;
import app.callbacks.LocalChartTask;
import app.callbacks.MainActivityTask;
import app.callbacks.CommentViewHolder;
import app.callbacks.PickerViewHolder;
import app.callbacks.ProfileFragment;
import app.callbacks.MultiCallback;
import app.callbacks.VideoFeedHolder;
import app.callbacks.VideoFeedTask;


/**
 * Runs one of several background or UI tasks; {@link #kind} selects the task and
 * {@link #target}, {@link #first} and {@link #second} hold its arguments.
 */
public final class e_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * Text goes into first and payload into second, the reverse of the argument order. A case
     * built with this constructor therefore reads the string as arg1 and the payload as arg2, which
     * is what cases 9 and 19 expect. A call whose third argument is not a String picks the
     * four-Object constructor instead.
     */
    public e_2(Activity activity, Object payload, String text, int kind) {
        this.kind = kind;
        this.target = activity;
        this.second = payload;
        this.first = text;
    }

    public e_2(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Always kind 25. The username goes into target and the type into first, matching the direct
     * field reads in case 25.
     */
    public e_2(String type, String username, String baseUrl) {
        this.kind = 25;
        this.first = type;
        this.target = username;
        this.second = baseUrl;
    }

    @Override
    public final void run() {
        int taskKind = this.kind;
        Object arg2 = this.second;
        Object arg1 = this.first;
        Object obj = this.target;
        // Fallback body for responses that come back null or empty, so a missing body parses to an
        // empty object instead of throwing.
        final String str = "{}";
        switch (taskKind) {
            case 4: {
                FileImportActivity importActivity = (FileImportActivity) obj;
                Uri uri = (Uri) arg1;
                ProgressDialog progressDialog = (ProgressDialog) arg2;
                importActivity.getClass();
                File tempFile = null;

                try {
                    // The name carries the current millisecond, so repeated imports do not reuse
                    // the same cache file.
                    tempFile = new File(importActivity.getCacheDir(), "import_" + System.currentTimeMillis() + ".zip");
                    InputStream excelApkStream = importActivity.getContentResolver().openInputStream(uri);
                    try {
                        FileOutputStream fileOut = new FileOutputStream(tempFile);
                        try {
                            // The null check sits inside the try so that the output file, already
                            // created, is closed before the exception leaves.
                            if (excelApkStream == null) {
                                throw new Exception("open failed");
                            }
                            byte[] buf = new byte[8192];
                            int r;
                            while ((r = excelApkStream.read(buf)) > 0) {
                                fileOut.write(buf, 0, r);
                            }
                        } catch (Throwable e) {
                            try {
                                fileOut.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                            throw e;
                        }
                        fileOut.close();
                    } catch (Throwable e) {
                        if (excelApkStream != null) {
                            try {
                                excelApkStream.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        }
                        throw e;
                    }
                    excelApkStream.close();
                    importActivity.importFile(tempFile);
                    importActivity.runOnUiThread(
                            new androidx.constraintlayout.motion.widget.a_2(12, importActivity, progressDialog));
                } catch (Exception e) {
                    // The temp zip is kept after a successful import and removed on any failure.
                    // This includes an exception thrown by importFile after the copy has finished.
                    if (tempFile != null && tempFile.exists()) tempFile.delete();
                    // The exception is not a String, so this call resolves to the four-Object
                    // constructor. The dialog lands in f and the exception in g, which is where
                    // case 5 reads them.
                    importActivity.runOnUiThread(new e_2(importActivity, progressDialog, e, 5));
                }
                return;
            }
            case 5: {
                FileImportActivity importActivity = (FileImportActivity) obj;
                ProgressDialog progressDialog = (ProgressDialog) arg1;
                Exception e = (Exception) arg2;
                importActivity.getClass();
                // This runs on the UI thread. The dialog is dismissed before the error is
                // reported, and the activity closes either way.
                progressDialog.dismiss();
                importActivity.onImportError(e);
                importActivity.finish();
                return;
            }
            case 6: {
                ChartHomeFragment chartHomeFragment = (ChartHomeFragment) obj;
                Uri uri = (Uri) arg1;
                ProgressDialog progressDialog = (ProgressDialog) arg2;
                chartHomeFragment.getClass();
                try {
                    File excelPdfFile = new File(chartHomeFragment.requireContext().getCacheDir(), "chart_home_import_" + System.currentTimeMillis() + ".zip");
                    InputStream openStream = chartHomeFragment.requireContext().getContentResolver().openInputStream(uri);
                    try {
                        FileOutputStream excelWorkbookStream = new FileOutputStream(excelPdfFile);
                        try {
                            if (openStream == null) {
                                throw new Exception("open failed");
                            }
                            byte[] buf2 = new byte[8192];
                            int r2;
                            while ((r2 = openStream.read(buf2)) > 0) {
                                excelWorkbookStream.write(buf2, 0, r2);
                            }
                        } catch (Throwable e) {
                            try {
                                excelWorkbookStream.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                            throw e;
                        }
                        excelWorkbookStream.close();
                    } catch (Throwable e) {
                        if (openStream != null) {
                            try {
                                openStream.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        }
                        throw e;
                    }
                    openStream.close();
                    // The pack is extracted into the charts root for type 1 before the zip is
                    // deleted. What detection finds decides which result the UI receives.
                    ZipPackUtils.DetectedPack analysisResult = ZipPackUtils.extractAndDetect(excelPdfFile, ChartLibrary.getChartsRootDir(chartHomeFragment.requireContext(), 1));
                    excelPdfFile.delete();
                    // The zip is already deleted at this point, whatever detection found. Result
                    // code 0 means no chart file was found, 1 means the chart did not load, and 2
                    // means any other failure.
                    if (analysisResult.chartFile == null || !analysisResult.chartFile.exists()) {
                        chartHomeFragment.requireActivity().runOnUiThread(new ImportResultTask(chartHomeFragment, progressDialog, 0));
                        return;
                    }
                    try {
                        Chart chart = ChartLoader.loadFromFile(analysisResult.chartFile.getAbsolutePath());
                        if (chart == null) throw new Exception("null");
                        // Walking judgeLineList means a chart whose line list is null throws here.
                        // That chart is reported as a load failure (code 1) instead of being
                        // passed on.
                        for (JudgeLine line : chart.judgeLineList) {
                            if (line != null) {
                                List<SpeedEvent> speedEvents = line.speedEvents;
                                if (speedEvents != null) {
                                    speedEvents.isEmpty();
                                }
                            }
                        }
                    } catch (Exception e) {
                        chartHomeFragment.requireActivity().runOnUiThread(new ImportResultTask(chartHomeFragment, progressDialog, 1));
                        return;
                    }
                    String chartPath = analysisResult.chartFile.getAbsolutePath();
                    // The music path is null when the pack has no music file; the chart is still
                    // imported without it.
                    String musicPath = (analysisResult.musicFile != null && analysisResult.musicFile.exists()) ? analysisResult.musicFile.getAbsolutePath() : null;
                    String[] musicAndName = {musicPath, ChartEditorActivity.packName(chartHomeFragment.requireContext(), analysisResult, uri)};
                    chartHomeFragment.requireActivity().runOnUiThread(new androidx.work.impl.c_2(chartHomeFragment, progressDialog, chartPath, musicAndName, 4));
                    return;
                } catch (Exception e) {
                    chartHomeFragment.requireActivity().runOnUiThread(new ImportResultTask(chartHomeFragment, progressDialog, 2));
                    return;
                }
            }
            case 7: {
                final Context context = (Context) obj;
                String chartId = (String) arg1;
                final ItemsCallback itemsCallback = (ItemsCallback) arg2;
                try {
                    URL excelBinaryUrl = new URL(AppUtils.getServerUrl(context) + "/api/videos/" + chartId + "/comments");
                    HttpURLConnection connection = (HttpURLConnection) excelBinaryUrl.openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("X-Enc", "1");
                    // Any non-200 status reports zero comments, so a failed request looks the same
                    // to the caller as an empty list.
                    int workbookCode = connection.getResponseCode();
                    if (workbookCode != 200) {
                        connection.disconnect();
                        itemsCallback.onLoaded(0, new ArrayList<CommentItem>());
                    } else {
                        String responseText = Crypto.readAndDecrypt(connection, workbookCode);
                        connection.disconnect();
                        // A null decrypted body becomes "{}". That has no "comments" array, so it
                        // yields a count of 0 and an empty list.
                        JSONObject json = new JSONObject(responseText != null ? responseText : str);
                        JSONArray arr = json.optJSONArray("comments");
                        ArrayList<CommentItem> list = new ArrayList<>();
                        if (arr != null) {
                            String myUser = AppUtils.getUsername(context);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                CommentItem item = new CommentItem();
                                item.id = obj2.optString("id", "");
                                item.user = obj2.optString("user", "");
                                item.text = obj2.optString("text", "");
                                item.image = obj2.optString("image", "");
                                item.time = obj2.optLong("time", 0L);
                                item.likes = obj2.optInt("likes", 0);
                                JSONArray likedUsers = obj2.optJSONArray("liked_users");
                                boolean liked = false;
                                // A comment counts as liked only when the signed-in username
                                // appears in liked_users. With no stored username, nothing is
                                // marked liked.
                                if (likedUsers != null && myUser != null) {
                                    for (int j = 0; j < likedUsers.length(); j++) {
                                        if (myUser.equals(likedUsers.optString(j, ""))) {
                                            liked = true;
                                            break;
                                        }
                                    }
                                }
                                item.liked = liked;
                                item.replyUser = obj2.optString("reply_user", "");
                                item.replyTo = obj2.optString("reply_to", "");
                                list.add(item);
                            }
                        }
                        json.optBoolean("ok", false);
                        // The server's count wins when present; otherwise the number of parsed
                        // items is used. For example, 3 parsed comments with no "count" report 3.
                        int count = json.optInt("count", list.size());
                        // The callback is called directly on the thread running this task, not
                        // posted to the main thread as in cases 16 and 17.
                        itemsCallback.onLoaded(count, list);
                    }
                } catch (Exception e) {
                    // A parse error partway through discards the items already read and reports 0.
                    itemsCallback.onLoaded(0, new ArrayList<CommentItem>());
                }
                return;
            }
            case 8: {
                Long id = (Long) obj;
                PickerViewHolder holder2 = (PickerViewHolder) arg1;
                Bitmap bmp5 = (Bitmap) arg2;
                // The holder may have been rebound to another item while the bitmap loaded. The
                // tag must still equal the id this bitmap was fetched for, or the image would land
                // on the wrong row. A null bitmap leaves the current image in place.
                if (id.equals(holder2.image.getTag()) && bmp5 != null) {
                    holder2.image.setImageBitmap(bmp5);
                }
                return;
            }
            case 9: {
                final LocalChartActivity localChartActivity = (LocalChartActivity) obj;
                final Uri uri = (Uri) arg2;
                String str5 = (String) arg1;
                localChartActivity.getClass();
                File file = null;
                try {
                    file = new File(localChartActivity.getCacheDir(), "upload_" + System.currentTimeMillis() + ".zip");
                    InputStream excelApkStream = localChartActivity.getContentResolver().openInputStream(uri);
                    try {
                        FileOutputStream fos2 = new FileOutputStream(file);
                        try {
                            if (excelApkStream == null) {
                                throw new Exception("open failed");
                            }
                            byte[] buf2 = new byte[16384];
                            int r2;
                            long total = 0;
                            // The running total is checked before each chunk is written. The copy
                            // stops once the source passes 50 MiB (50 * 1024 * 1024 = 52,428,800
                            // bytes), and the chunk that crosses the limit never reaches the file.
                            // The outer catch then deletes the partial zip.
                            while ((r2 = excelApkStream.read(buf2)) > 0) {
                                total += r2;
                                if (total > 50L * 1024 * 1024) throw new Exception("too large");
                                fos2.write(buf2, 0, r2);
                            }
                        } catch (Throwable e) {
                            try {
                                fos2.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                            throw e;
                        }
                        fos2.close();
                    } catch (Throwable e) {
                        if (excelApkStream != null) {
                            try {
                                excelApkStream.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        }
                        throw e;
                    }
                    excelApkStream.close();

                    // The pack is extracted into a throwaway probe folder only to check that it
                    // holds both a chart and a music file. The probe is always removed, and only
                    // the zip itself goes on to the upload.
                    File probe = new File(localChartActivity.getCacheDir(), "probe_" + System.currentTimeMillis());
                    ZipPackUtils.DetectedPack d = null;
                    try {
                        d = ZipPackUtils.extractAndDetect(file, probe);
                    } catch (Exception ignored) {
                    }
                    // An extraction failure leaves d null, which counts as an invalid pack (result
                    // 8) rather than a general failure (result 9).
                    boolean ok = d != null && d.musicFile != null && d.chartFile != null;
                    LocalChartActivity.deleteRecursively(probe);
                    if (!ok) {
                        file.delete();
                        localChartActivity.postRefresh();
                        localChartActivity.runOnUiThread(new LocalChartTask(localChartActivity, 8));
                        return;
                    }
                    final File finalFile = file;
                    String token = AppUtils.getToken(localChartActivity);
                    // On this path the zip is handed to the upload callback and the upload thread,
                    // and this task no longer deletes it.
                    final MultiCallback cb = new MultiCallback(2, localChartActivity, finalFile);
                    new Thread(new androidx.work.impl.g_2(finalFile.getAbsolutePath(), cb, localChartActivity, token, str5, 1)).start();
                } catch (Exception e) {
                    if (file != null) file.delete();
                    localChartActivity.postRefresh();
                    localChartActivity.runOnUiThread(new LocalChartTask(localChartActivity, 9));
                }
                return;
            }
            case 10: {
                final LocalChartActivity localChartActivity = (LocalChartActivity) obj;
                final String url = (String) arg1;
                final ImageView imageView = (ImageView) arg2;
                localChartActivity.getClass();
                try {
                    HttpURLConnection conn2 = (HttpURLConnection) new URL(url).openConnection();
                    conn2.setConnectTimeout(8000);
                    conn2.setReadTimeout(8000);
                    InputStream chartDirectoryStream = conn2.getInputStream();
                    Bitmap resultBmp = BitmapFactory.decodeStream(chartDirectoryStream);
                    chartDirectoryStream.close();
                    conn2.disconnect();
                    // A null bitmap, or any network or decode failure, leaves the view unchanged
                    // and shows no message.
                    if (resultBmp != null) {
                        localChartActivity.runOnUiThread(new ImageViewUpdater(imageView, resultBmp, 0));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 11: {
                ImageView coverImage = (ImageView) obj;
                Bitmap b3 = (Bitmap) arg1;
                ImageView placeholder = (ImageView) arg2;
                coverImage.setImageBitmap(b3);
                // The cover is shown and the placeholder hidden together, so only one of them is
                // visible.
                coverImage.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.GONE);
                return;
            }
            case 12: {
                final LoginActivity loginActivity = (LoginActivity) obj;
                String email = (String) arg1;
                String purpose = (String) arg2;
                loginActivity.getClass();
                String message;
                boolean success;
                try {
                    URL url2 = new URL(AppUtils.getServerUrl(loginActivity).concat("/api/email/send_code"));
                    HttpURLConnection excelWorkbookConnection = (HttpURLConnection) url2.openConnection();
                    excelWorkbookConnection.setDoOutput(true);
                    excelWorkbookConnection.setRequestMethod("POST");
                    excelWorkbookConnection.setRequestProperty("Content-Type", "application/json");
                    // The send-code request allows 30 seconds each for connect and read, longer
                    // than the 8 seconds used by the other requests here.
                    excelWorkbookConnection.setConnectTimeout(30000);
                    excelWorkbookConnection.setReadTimeout(30000);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("email", email);
                    jSONObject.put("purpose", purpose);
                    DataOutputStream out = new DataOutputStream(excelWorkbookConnection.getOutputStream());
                    out.writeBytes(jSONObject.toString());
                    out.flush();
                    out.close();
                    int code = excelWorkbookConnection.getResponseCode();
                    // Non-2xx responses are read from the error stream so the server's "msg" still
                    // reaches the user.
                    InputStream is = (code >= 200 && code < 300) ? excelWorkbookConnection.getInputStream() : excelWorkbookConnection.getErrorStream();
                    Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                    // An empty body falls back to "{}", giving success false and the default
                    // failure text.
                    String response = s.hasNext() ? s.next() : str;
                    s.close();
                    excelWorkbookConnection.disconnect();
                    JSONObject json2 = new JSONObject(response);
                    success = json2.optBoolean("ok", false);
                    message = json2.optString("msg", "发送失败");
                } catch (Exception e) {
                    success = false;
                    // The exception message is shown when there is one; otherwise the same default
                    // text as above is used.
                    message = e.getMessage() != null ? e.getMessage() : "发送失败";
                }
                final String finalMsg = message;
                final boolean finalOk = success;
                loginActivity.runOnUiThread(new androidx.work.impl.b(loginActivity, finalMsg, finalOk, 2));
                return;
            }
            case 13: {
                MainActivity mainActivity = (MainActivity) obj;
                String sourceUrl = (String) arg1;
                String watermarkText = (String) arg2;
                mainActivity.getClass();
                try {
                    // downloadToFile returns null on failure. Result 17 reports that, and no
                    // further files are created.
                    final File sourceFile = MainActivity.downloadToFile(new File(mainActivity.getCacheDir(), "wm_src_"+System.currentTimeMillis()+".mp4"), sourceUrl);
                    if (sourceFile == null) {
                        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 17));
                        return;
                    }

                    File chartsRootDir = mainActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    // Output goes to the app's external Movies folder, or to the cache folder when
                    // external storage is unavailable.
                    File cacheDir = chartsRootDir != null ? chartsRootDir : mainActivity.getCacheDir();

                    File finalVideoFile = new File(cacheDir, "landelor_save_" + System.currentTimeMillis() + ".mp4");
                    boolean useWatermarked;
                    try {
                        BitmapLoader.addWatermark(mainActivity, sourceFile.getAbsolutePath(), watermarkText, finalVideoFile.getAbsolutePath());
                        // The watermarked file counts only if it exists and is non-empty;
                        // otherwise the original download is saved instead.
                        useWatermarked = finalVideoFile.exists() && finalVideoFile.length() > 0;
                    } catch (Throwable t) {
                        Log.e("MainActivity", "watermark failed, save original", t);
                        useWatermarked = false;
                    }

                    final File fileToSave = useWatermarked ? finalVideoFile : sourceFile;
                    android.net.Uri uri = mainActivity.copyToGallery(fileToSave);
                    // If copying the watermarked file into the gallery fails, the original is
                    // tried once before giving up.
                    if (uri == null && useWatermarked)
                        uri = mainActivity.copyToGallery(sourceFile);
                    final android.net.Uri savedUri = uri;
                    // Both temporary files are deleted in every outcome after the copy. The
                    // gallery copy must therefore be complete by the time copyToGallery returns.
                    sourceFile.delete(); finalVideoFile.delete();
                    // Results: 18 saved, 19 not saved, 20 unexpected failure.
                    if (savedUri != null) {
                        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 18));
                    } else {
                        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 19));
                    }
                } catch (Throwable t) {
                    Log.e("MainActivity", "save failed", t);
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 20));
                }
                return;
            }
            case 14: {
                MainActivity mainActivity = (MainActivity) obj;
                String userId = (String) arg1;
                VideoFeedHolder feedHolder = (VideoFeedHolder) arg2;
                mainActivity.getClass();
                // A user missing from the cache counts as not followed. This prior state goes to
                // the callback together with the holder.
                boolean wasFollowed = (Boolean) MainActivity.cachedUrls.getOrDefault(userId, Boolean.FALSE);
                // The stored token is passed along as is; this task does not check whether the
                // user is signed in.
                String authToken = AppUtils.getToken(mainActivity);
                AppUtils.followUser(mainActivity, userId, authToken, new JsonResponseCallback(mainActivity, wasFollowed, userId, feedHolder, 1));
                return;
            }
            case 15: {
                CommentAdapter2 commentAdapter2 = (CommentAdapter2) obj;
                CommentViewHolder holder3 = (CommentViewHolder) arg1;
                CommentItem comment3 = (CommentItem) arg2;
                MainActivity.bindLikeState(commentAdapter2.activity, holder3, comment3);
                return;
            }
            case 16: {
                final Context context = (Context) obj;
                String token = (String) arg1;
                final ListResultCallback2 listResultCallback2 = (ListResultCallback2) arg2;
                try {
                    // The token is URL-encoded because it travels in the query string.
                    String urlStr3 = AppUtils.getServerUrl(context) + "/api/messages/interactions?token=" + URLEncoder.encode(token, "UTF-8");
                    URL url3 = new URL(urlStr3);
                    HttpURLConnection workbookConn3 = (HttpURLConnection) url3.openConnection();
                    workbookConn3.setConnectTimeout(8000);
                    workbookConn3.setReadTimeout(8000);
                    workbookConn3.setRequestProperty("X-Enc", "1");
                    int responseCode = workbookConn3.getResponseCode();
                    ArrayList<InteractionRecord> items = new ArrayList<>();
                    // A non-200 status, or "ok" false, still calls back with the status code and
                    // an empty list. Only an exception uses the separate empty-result task.
                    if (responseCode == 200) {
                        String text = Crypto.readAndDecrypt(workbookConn3, responseCode);
                        JSONObject json = new JSONObject(text != null ? text : str);
                        if (json.optBoolean("ok", false)) {
                            JSONArray arr = json.optJSONArray("list");
                            if (arr != null) {
                                for (int j = 0; j < arr.length(); j++) {
                                    JSONObject entry = arr.getJSONObject(j);
                                    InteractionRecord item2 = new InteractionRecord();
                                    item2.name = "";
                                    item2.username = "";
                                    item2.avatar = "";
                                    item2.action = "";
                                    item2.badge = "";
                                    item2.type = "";
                                    item2.cover = "";
                                    item2.video = "";
                                    item2.time = 0L;
                                    item2.name = entry.optString("name", "");
                                    item2.username = entry.optString("username", "");
                                    item2.avatar = entry.optString("avatar", "");
                                    item2.action = entry.optString("action", "");
                                    item2.badge = entry.optString("badge", "");
                                    item2.type = entry.optString("type", "");
                                    item2.cover = entry.optString("cover", "");
                                    item2.video = entry.optString("video", "");
                                    item2.time = entry.optLong("time", 0L);
                                    items.add(item2);
                                }
                            }
                        }
                    }
                    workbookConn3.disconnect();
                    // Posted to the main thread so the callback can touch views.
                    AppUtils.runOnMainThread(new androidx.profileinstaller.a_2(listResultCallback2, responseCode, items, 4));
                } catch (Exception e) {
                    AppUtils.runOnMainThread(new EmptyListCallbackTask(listResultCallback2, 1));
                }
                return;
            }
            case 17: {
                final Context context = (Context) obj;
                String t = (String) arg1;
                final ListResultCallback listResultCallback = (ListResultCallback) arg2;
                try {
                    String urlStr2 = AppUtils.getServerUrl(context) + "/api/messages/conversations?token=" + URLEncoder.encode(t, "UTF-8");
                    URL url2 = new URL(urlStr2);
                    HttpURLConnection workbookConn2 = (HttpURLConnection) url2.openConnection();
                    workbookConn2.setConnectTimeout(8000);
                    workbookConn2.setReadTimeout(8000);
                    workbookConn2.setRequestProperty("X-Enc", "1");
                    int responseCode = workbookConn2.getResponseCode();
                    ArrayList<ItemRecord> items = new ArrayList<>();
                    if (responseCode == 200) {
                        String text = Crypto.readAndDecrypt(workbookConn2, responseCode);
                        JSONObject json = new JSONObject(text != null ? text : str);
                        if (json.optBoolean("ok", false)) {
                            JSONArray arr = json.optJSONArray("list");
                            if (arr != null) {
                                for (int j = 0; j < arr.length(); j++) {
                                    JSONObject entry = arr.getJSONObject(j);
                                    ItemRecord item = new ItemRecord();
                                    item.title = "";
                                    item.artist = "";
                                    item.album = "";
                                    item.url = "";
                                    item.timestamp = 0L;
                                    item.selected = false;
                                    // Conversation fields are stored in ItemRecord fields: partner
                                    // in title, name in artist, avatar in album, the last message
                                    // in url, and unread in selected.
                                    item.title = entry.optString("partner", "");
                                    item.artist = entry.optString("name", "");
                                    item.album = entry.optString("avatar", "");
                                    item.url = entry.optString("last", "");
                                    item.timestamp = entry.optLong("time", 0L);
                                    item.selected = entry.optBoolean("unread", false);
                                    entry.optBoolean("mutual", false);
                                    items.add(item);
                                }
                            }
                        }
                    }
                    workbookConn2.disconnect();
                    AppUtils.runOnMainThread(new androidx.profileinstaller.a_2(listResultCallback, responseCode, items, 3));
                } catch (Exception e) {
                    // Any exception, including a malformed entry partway through the list, drops
                    // the items read so far.
                    AppUtils.runOnMainThread(new EmptyResultTask(listResultCallback, 1));
                }
                return;
            }
            case 18: {
                ProfileFragment profileFragment = (ProfileFragment) obj;
                String field = (String) arg1;
                String path2 = (String) arg2;
                // Any field other than "avatar" is treated as the background image. Only the
                // changed path is passed to saveProfileImages, with null for the other. The avatar
                // load uses size 200 and the background 600.
                if ("avatar".equals(field)) {
                    AppUtils.saveProfileImages(profileFragment.requireContext(), path2, null);
                    profileFragment.loadImage(200, profileFragment.avatarImage, path2);
                } else {
                    AppUtils.saveProfileImages(profileFragment.requireContext(), null, path2);
                    profileFragment.loadImage(600, profileFragment.backgroundImage, path2);
                }
                return;
            }
            case 19: {
                PublishActivity publishActivity = (PublishActivity) obj;
                View button = (View) arg2;
                String msg3 = (String) arg1;
                publishActivity.getClass();
                // The button is re-enabled so the user can try publishing again after this
                // message.
                button.setEnabled(true);
                Toast.makeText(publishActivity, msg3, Toast.LENGTH_LONG).show();
                return;
            }
            case 20: {
                ReviewActivity reviewActivity = (ReviewActivity) obj;
                Bitmap coverBitmap = (Bitmap) arg1;
                ImageView imageView = (ImageView) arg2;
                reviewActivity.getClass();
                if (coverBitmap != null) {
                    imageView.setImageBitmap(coverBitmap);
                } else {
                    // A null cover bitmap shows a short toast and
                    // leaves the image view unchanged.
                    Toast.makeText(reviewActivity, "预览图加载失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 21: {
                final SettingsActivity settingsActivity = (SettingsActivity) obj;
                final View view1 = (View) arg1;
                final View view2 = (View) arg2;
                settingsActivity.getClass();
                // isReviewer is called on the thread running this task; only its result is posted
                // to the UI thread.
                final boolean isReviewer = ReviewApi.isReviewer(settingsActivity);
                settingsActivity.runOnUiThread(new ActionRunnable(settingsActivity, isReviewer, view1, view2, 8));
                return;
            }
            case 22: {
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) obj;
                String videoUrl = (String) arg1;
                String watermarkText = (String) arg2;
                videoFeedActivity.getClass();
                try {
                    File tempFile2 = new File(videoFeedActivity.getCacheDir(), "wm_src_" + System.currentTimeMillis() + ".mp4");
                    File sourceFile2 = VideoFeedActivity.downloadToFile(tempFile2, videoUrl);
                    if (sourceFile2 == null) {
                        videoFeedActivity.runOnUiThread(new VideoFeedTask(videoFeedActivity, 8));
                        return;
                    }
                    File moviesDir = videoFeedActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    File parentDir = moviesDir != null ? moviesDir : videoFeedActivity.getCacheDir();
                    File finalVideoFile2 = new File(parentDir, "landelor_save_" + System.currentTimeMillis() + ".mp4");
                    boolean useWatermarked;
                    try {
                        BitmapLoader.addWatermark(videoFeedActivity, sourceFile2.getAbsolutePath(), watermarkText, finalVideoFile2.getAbsolutePath());
                        useWatermarked = finalVideoFile2.exists() && finalVideoFile2.length() > 0;
                    } catch (Throwable t) {
                        Log.e("VideoFeed", "watermark failed, save original", t);
                        useWatermarked = false;
                    }
                    // This follows the same rules as case 13. The watermarked copy is used only
                    // when non-empty, the original is retried once if the media store insert
                    // fails, and both temp files are removed afterwards. Results: 8 download
                    // failed, 9 saved, 10 not saved, 11 unexpected failure.
                    final File fileToSave2 = useWatermarked ? finalVideoFile2 : sourceFile2;
                    Uri videoUri = videoFeedActivity.saveToGallery(fileToSave2);
                    if (videoUri == null && useWatermarked) videoUri = videoFeedActivity.saveToGallery(sourceFile2);
                    final Uri finalVideoUri = videoUri;
                    sourceFile2.delete(); finalVideoFile2.delete();
                    if (finalVideoUri != null) {
                        videoFeedActivity.runOnUiThread(new VideoFeedTask(videoFeedActivity, 9));
                    } else {
                        videoFeedActivity.runOnUiThread(new VideoFeedTask(videoFeedActivity, 10));
                    }
                } catch (Throwable t) {
                    Log.e("VideoFeed", "save failed", t);
                    videoFeedActivity.runOnUiThread(new VideoFeedTask(videoFeedActivity, 11));
                }
                return;
            }
            case 23: {
                CommentAdapter commentAdapter = (CommentAdapter) obj;
                CommentHolder holder2 = (CommentHolder) arg1;
                CommentItem comment2 = (CommentItem) arg2;
                VideoFeedActivity.bindCommentLike(commentAdapter.activity, holder2, comment2);
                return;
            }
            case 24: {
                Context context = (Context) obj;
                String type = (String) arg1;
                BroadcastApi.QuotaCallback callback = (BroadcastApi.QuotaCallback) arg2;
                BroadcastApi.loadQuota(context, type, callback);
                return;
            }
            case 25: {
                String type = (String) this.first;
                String username = (String) this.target;
                String baseUrl = (String) this.second;
                CoverFetcher.preloadAndRelease(type, username, baseUrl);
                return;
            }
            // Every kind outside 0 to 25 lands here. A wrong kind number therefore starts an image
            // upload, with target, first and second cast to Context, Uri and callback.
            default: {
                Context context = (Context) this.target;
                Uri uri = (Uri) this.first;
                ImageUploader.Callback callback = (ImageUploader.Callback) this.second;
                ImageUploader.uploadAsync(context, uri, callback);
                return;
            }
        }
    }
}
