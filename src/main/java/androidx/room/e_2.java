/*
 * Runs one of many small jobs chosen by the integer kind: copying a picked file into cache to
 * import or upload it, fetching comments, interactions and conversations over HTTP, sending an
 * email code, saving watermarked videos to the gallery, and applying bitmaps or states to views.
 * The three Object fields carry each job's arguments and each case casts them, so the constructor
 * call and the kind must agree on argument order and types. Longer jobs end by posting another
 * Runnable to the UI or main thread, sometimes a new instance of this class with another kind, as
 * case 4 does when it hands its failure to case 5.
 */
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
    /**
     * Picks the switch branch in run. Kinds 4 to 25 have their own case, and any other value,
     * including 0 to 3, runs the image-upload default branch.
     */
    public final int kind;
    /**
     * The object the job acts on, usually an activity, fragment, context or view. Case 8 stores a
     * Long id here and case 25 a username.
     */
    public final Object target;
    /**
     * First job argument, whose type depends on kind: a Uri in cases 4 and 6, a String in cases 7
     * and 12, a ProgressDialog in case 5.
     */
    public final Object first;
    /**
     * Second job argument, typically the callback, dialog, view or payload that receives or shows
     * the result.
     */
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

    /**
     * Stores the arguments in the order given. When the first argument is statically an Activity
     * and the third a String, Java picks the more specific swapped constructor above instead, so
     * callers must know which one they reach.
     */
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
        // The fields are copied into locals once, and each case then casts them to the types its
        // kind needs; a mismatched constructor call shows up as a ClassCastException inside that
        // case.
        int taskKind = this.kind;
        Object arg2 = this.second;
        Object arg1 = this.first;
        Object target = this.target;
        // Fallback body for a response that decrypts to null or a scanner that finds nothing, so
        // parsing yields an empty object and every opt call returns its default.
        final String emptyJson = "{}";
        switch (taskKind) {
            case 4: {
                // Copies the picked content into a timestamped cache zip, hands it to importFile,
                // then posts a UI task with the dialog; any exception deletes the partial temp
                // file and posts kind 5.
                FileImportActivity importActivity = (FileImportActivity) target;
                Uri uri = (Uri) arg1;
                ProgressDialog progressDialog = (ProgressDialog) arg2;
                // getClass throws a NullPointerException at once when the target is null, before
                // any file is created.
                importActivity.getClass();
                File tempFile = null;

                try {
                    tempFile = new File(importActivity.getCacheDir(), "import_" + System.currentTimeMillis() + ".zip");
                    InputStream input = importActivity.getContentResolver().openInputStream(uri);
                    // These nested try blocks close the output first and then the input; a close
                    // failure during another error is attached with addSuppressed so the original
                    // exception still propagates to the outer catch.
                    try {
                        FileOutputStream fileOut = new FileOutputStream(tempFile);
                        try {
                            // openInputStream can return null when the provider cannot supply the
                            // content; throwing here sends that case through the same close and
                            // cleanup path as any other failure.
                            if (input == null) {
                                throw new Exception("open failed");
                            }
                            byte[] buf = new byte[8192];
                            int r;
                            // read returns -1 at end of stream, which ends the loop, and each pass
                            // writes only the r bytes actually read, so a final short read of 300
                            // bytes writes 300, not 8192.
                            while ((r = input.read(buf)) > 0) {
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
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        }
                        throw e;
                    }
                    input.close();
                    // importFile finishes on this thread before the UI task is posted, so the
                    // dialog stays visible for the whole import.
                    importActivity.importFile(tempFile);
                    importActivity.runOnUiThread(
                            new androidx.constraintlayout.motion.widget.a_2(12, importActivity, progressDialog));
                } catch (Exception e) {
                    // tempFile is null only if building the File itself threw; otherwise any
                    // partially written zip is removed before the error is reported.
                    if (tempFile != null && tempFile.exists()) tempFile.delete();
                    // The exception is not a String, so this call resolves to the four-Object
                    // constructor. The dialog lands in first and the exception in second, where
                    // case 5 reads them.
                    importActivity.runOnUiThread(new e_2(importActivity, progressDialog, e, 5));
                }
                return;
            }
            case 5: {
                FileImportActivity importActivity = (FileImportActivity) target;
                // Argument layout matches the four-Object call in case 4's catch block: dialog in
                // first, exception in second.
                ProgressDialog progressDialog = (ProgressDialog) arg1;
                Exception e = (Exception) arg2;
                importActivity.getClass();
                // The dialog is dismissed before the error is reported and the activity is
                // finished, which ends the import flow either way.
                progressDialog.dismiss();
                importActivity.onImportError(e);
                importActivity.finish();
                return;
            }
            case 6: {
                // Imports a chart pack: copies the Uri to a cache zip, extracts it into a charts
                // root directory, checks that the chart loads, and posts ImportResultTask code 0,
                // 1 or 2 on failure or the success task otherwise.
                ChartHomeFragment chartHomeFragment = (ChartHomeFragment) target;
                Uri uri = (Uri) arg1;
                ProgressDialog progressDialog = (ProgressDialog) arg2;
                chartHomeFragment.getClass();
                try {
                    // Uses the fragment's context for the cache directory, so the fragment must
                    // still be attached while this runs; requireContext throws otherwise and the
                    // outer catch posts code 2.
                    File zipFile = new File(chartHomeFragment.requireContext().getCacheDir(), "chart_home_import_" + System.currentTimeMillis() + ".zip");
                    InputStream input = chartHomeFragment.requireContext().getContentResolver().openInputStream(uri);
                    try {
                        FileOutputStream output = new FileOutputStream(zipFile);
                        try {
                            if (input == null) {
                                throw new Exception("open failed");
                            }
                            byte[] buf = new byte[8192];
                            int r;
                            while ((r = input.read(buf)) > 0) {
                                output.write(buf, 0, r);
                            }
                        } catch (Throwable e) {
                            try {
                                output.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                            throw e;
                        }
                        output.close();
                    } catch (Throwable e) {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        }
                        throw e;
                    }
                    input.close();
                    // The extracted pack goes into the charts root chosen by the second argument
                    // of getChartsRootDir; the downloaded zip is deleted once extraction returns.
                    ZipPackUtils.DetectedPack analysisResult = ZipPackUtils.extractAndDetect(zipFile, ChartLibrary.getChartsRootDir(chartHomeFragment.requireContext(), 1));
                    zipFile.delete();
                    // Code 0 means extraction produced no chart file, or the detected file no
                    // longer exists.
                    if (analysisResult.chartFile == null || !analysisResult.chartFile.exists()) {
                        chartHomeFragment.requireActivity().runOnUiThread(new ImportResultTask(chartHomeFragment, progressDialog, 0));
                        return;
                    }
                    try {
                        // Loading the chart here validates it before success is reported; a null
                        // result is turned into an exception so it also maps to code 1.
                        Chart chart = ChartLoader.loadFromFile(analysisResult.chartFile.getAbsolutePath());
                        if (chart == null) throw new Exception("null");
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
                    // The music path is null when the pack has no music or the file is missing, so
                    // the success task must accept a chart without a track.
                    String musicPath = (analysisResult.musicFile != null && analysisResult.musicFile.exists()) ? analysisResult.musicFile.getAbsolutePath() : null;
                    // Bundles the music path and the name returned by packName into one array
                    // passed as a single constructor argument.
                    String[] musicAndName = {musicPath, ChartEditorActivity.packName(chartHomeFragment.requireContext(), analysisResult, uri)};
                    // The success task receives the fragment, dialog, chart path and that array,
                    // and runs on the activity's UI thread.
                    chartHomeFragment.requireActivity().runOnUiThread(new androidx.work.impl.c_2(chartHomeFragment, progressDialog, chartPath, musicAndName, 4));
                    return;
                } catch (Exception e) {
                    // Code 2 covers failures in copying, extraction and anything else outside the
                    // chart-validation block.
                    chartHomeFragment.requireActivity().runOnUiThread(new ImportResultTask(chartHomeFragment, progressDialog, 2));
                    return;
                }
            }
            case 7: {
                // Fetches comments for a video; a non-200 status or any exception calls onLoaded
                // with count 0 and an empty list instead of the parsed comments.
                final Context context = (Context) target;
                String videoId = (String) arg1;
                final ItemsCallback itemsCallback = (ItemsCallback) arg2;
                try {
                    URL url = new URL(AppUtils.getServerUrl(context) + "/api/videos/" + videoId + "/comments");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // Cases 16 and 17 send the same X-Enc header, and each reads a 200 body
                    // through Crypto.readAndDecrypt rather than directly.
                    connection.setRequestProperty("X-Enc", "1");
                    int responseCode = connection.getResponseCode();
                    if (responseCode != 200) {
                        connection.disconnect();
                        itemsCallback.onLoaded(0, new ArrayList<CommentItem>());
                    } else {
                        String responseText = Crypto.readAndDecrypt(connection, responseCode);
                        connection.disconnect();
                        // A null decrypted body parses as the empty object, which yields no
                        // comments array and an empty list.
                        JSONObject json = new JSONObject(responseText != null ? responseText : emptyJson);
                        JSONArray arr = json.optJSONArray("comments");
                        ArrayList<CommentItem> list = new ArrayList<>();
                        if (arr != null) {
                            // The current username is read once before the loop; when it is null
                            // no comment is marked as liked.
                            String myUser = AppUtils.getUsername(context);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject entry = arr.getJSONObject(i);
                                CommentItem item = new CommentItem();
                                item.id = entry.optString("id", "");
                                item.user = entry.optString("user", "");
                                item.text = entry.optString("text", "");
                                item.image = entry.optString("image", "");
                                item.time = entry.optLong("time", 0L);
                                item.likes = entry.optInt("likes", 0);
                                JSONArray likedUsers = entry.optJSONArray("liked_users");
                                boolean liked = false;
                                // liked becomes true when the current username appears in
                                // liked_users; with user u2 and liked_users [u1, u2] the match is
                                // found at j = 1 and the scan stops.
                                if (likedUsers != null && myUser != null) {
                                    for (int j = 0; j < likedUsers.length(); j++) {
                                        if (myUser.equals(likedUsers.optString(j, ""))) {
                                            liked = true;
                                            break;
                                        }
                                    }
                                }
                                item.liked = liked;
                                item.replyUser = entry.optString("reply_user", "");
                                item.replyTo = entry.optString("reply_to", "");
                                list.add(item);
                            }
                        }
                        json.optBoolean("ok", false);
                        // The server's count is used when present; without it the count falls back
                        // to the list size, so three parsed comments and no count key give 3.
                        int count = json.optInt("count", list.size());
                        itemsCallback.onLoaded(count, list);
                    }
                } catch (Exception e) {
                    itemsCallback.onLoaded(0, new ArrayList<CommentItem>());
                }
                return;
            }
            case 8: {
                // Sets the bitmap only when it is non-null and the image view's tag still equals
                // this id; a view retagged for another item meanwhile keeps what it shows, and a
                // non-Long tag never matches.
                Long id = (Long) target;
                PickerViewHolder holder = (PickerViewHolder) arg1;
                Bitmap bitmap = (Bitmap) arg2;
                if (id.equals(holder.image.getTag()) && bitmap != null) {
                    holder.image.setImageBitmap(bitmap);
                }
                return;
            }
            case 9: {
                // Validates and uploads a local chart pack: copies it under a size cap,
                // test-extracts into a probe directory, and on success starts the upload on a new
                // thread; failures call postRefresh and post LocalChartTask code 8 or 9.
                final LocalChartActivity localChartActivity = (LocalChartActivity) target;
                final Uri uri = (Uri) arg2;
                String name = (String) arg1;
                localChartActivity.getClass();
                File file = null;
                try {
                    file = new File(localChartActivity.getCacheDir(), "upload_" + System.currentTimeMillis() + ".zip");
                    InputStream input = localChartActivity.getContentResolver().openInputStream(uri);
                    try {
                        FileOutputStream fileOut = new FileOutputStream(file);
                        try {
                            if (input == null) {
                                throw new Exception("open failed");
                            }
                            byte[] buf = new byte[16384];
                            int r;
                            long total = 0;
                            while ((r = input.read(buf)) > 0) {
                                total += r;
                                // The cap is 50 × 1024 × 1024 = 52,428,800 bytes and is checked
                                // before writing, so the chunk that crosses it is never written
                                // and the throw leads to file deletion and result 9.
                                if (total > 50L * 1024 * 1024) throw new Exception("too large");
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
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        }
                        throw e;
                    }
                    input.close();

                    // The probe directory exists only for this check and is removed recursively
                    // whether the pack passed or not.
                    File probe = new File(localChartActivity.getCacheDir(), "probe_" + System.currentTimeMillis());
                    ZipPackUtils.DetectedPack pack = null;
                    try {
                        pack = ZipPackUtils.extractAndDetect(file, probe);
                    } catch (Exception ignored) {
                    }
                    // An extraction failure leaves pack null, which counts as an invalid pack (result
                    // 8) rather than a general failure (result 9).
                    boolean ok = pack != null && pack.musicFile != null && pack.chartFile != null;
                    LocalChartActivity.deleteRecursively(probe);
                    if (!ok) {
                        // An invalid pack also deletes the copied zip, so the only thing left from
                        // this attempt is the refresh and the code 8 message.
                        file.delete();
                        localChartActivity.postRefresh();
                        localChartActivity.runOnUiThread(new LocalChartTask(localChartActivity, 8));
                        return;
                    }
                    // The zip is kept on this path: the upload thread reads it by absolute path,
                    // and MultiCallback is given the same File.
                    final File finalFile = file;
                    String token = AppUtils.getToken(localChartActivity);
                    final MultiCallback cb = new MultiCallback(2, localChartActivity, finalFile);
                    // The upload runs on its own new Thread with the token and the name from arg1;
                    // this case returns without waiting for it.
                    new Thread(new androidx.work.impl.g_2(finalFile.getAbsolutePath(), cb, localChartActivity, token, name, 1)).start();
                } catch (Exception e) {
                    if (file != null) file.delete();
                    localChartActivity.postRefresh();
                    localChartActivity.runOnUiThread(new LocalChartTask(localChartActivity, 9));
                }
                return;
            }
            case 10: {
                // Downloads an image URL and posts the decoded bitmap to the image view; a failed
                // decode or any exception leaves the view unchanged with no message.
                final LocalChartActivity localChartActivity = (LocalChartActivity) target;
                final String url = (String) arg1;
                final ImageView imageView = (ImageView) arg2;
                localChartActivity.getClass();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and the check below
                    // then skips the UI update.
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    if (bitmap != null) {
                        localChartActivity.runOnUiThread(new ImageViewUpdater(imageView, bitmap, 0));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 11: {
                // Shows the cover bitmap and hides the placeholder; because it changes views
                // directly it has to run on the UI thread.
                ImageView coverImage = (ImageView) target;
                Bitmap bitmap = (Bitmap) arg1;
                ImageView placeholder = (ImageView) arg2;
                coverImage.setImageBitmap(bitmap);
                coverImage.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.GONE);
                return;
            }
            case 12: {
                // Requests an email verification code with a JSON POST of email and purpose, then
                // posts the ok flag and a message to the login activity; both the success path and
                // the catch block reach that one post.
                final LoginActivity loginActivity = (LoginActivity) target;
                String email = (String) arg1;
                String purpose = (String) arg2;
                loginActivity.getClass();
                String message;
                boolean success;
                try {
                    URL url = new URL(AppUtils.getServerUrl(loginActivity).concat("/api/email/send_code"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    // 30-second timeouts, longer than the 8-second ones used by the other network
                    // cases in run.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    JSONObject request = new JSONObject();
                    request.put("email", email);
                    request.put("purpose", purpose);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    out.writeBytes(request.toString());
                    out.flush();
                    out.close();
                    int code = connection.getResponseCode();
                    // Statuses 200 to 299 read the normal body and others read the error stream,
                    // so a JSON error message from the server can still reach the user.
                    InputStream input = (code >= 200 && code < 300) ? connection.getInputStream() : connection.getErrorStream();
                    // The delimiter \A matches only the start of input, so next returns the whole
                    // body as one token; an empty body falls back to the empty JSON object.
                    Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
                    String response = scanner.hasNext() ? scanner.next() : emptyJson;
                    scanner.close();
                    connection.disconnect();
                    JSONObject json = new JSONObject(response);
                    success = json.optBoolean("ok", false);
                    // When the reply has no msg key, the fixed fallback text is shown instead.
                    message = json.optString("msg", "发送失败");
                } catch (Exception e) {
                    success = false;
                    // An exception's own message is shown when it has one, otherwise the same
                    // fallback text as the reply path.
                    message = e.getMessage() != null ? e.getMessage() : "发送失败";
                }
                final String finalMsg = message;
                final boolean finalOk = success;
                // Message and flag are copied into finals so the posted task sees the values from
                // whichever branch ran.
                loginActivity.runOnUiThread(new androidx.work.impl.b(loginActivity, finalMsg, finalOk, 2));
                return;
            }
            case 13: {
                // Saves a video to the gallery with a watermark when possible: downloads to cache,
                // writes a watermarked copy, falls back to the original, then posts
                // MainActivityTask code 17 for a failed download, 18 saved, 19 not saved, or 20 on
                // any throwable.
                MainActivity mainActivity = (MainActivity) target;
                String sourceUrl = (String) arg1;
                String watermarkText = (String) arg2;
                mainActivity.getClass();
                try {
                    final File sourceFile = MainActivity.downloadToFile(new File(mainActivity.getCacheDir(), "wm_src_"+System.currentTimeMillis()+".mp4"), sourceUrl);
                    if (sourceFile == null) {
                        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 17));
                        return;
                    }

                    File moviesDir = mainActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    // When external movies storage is unavailable the watermarked output goes into
                    // the cache directory instead.
                    File parentDir = moviesDir != null ? moviesDir : mainActivity.getCacheDir();

                    File finalVideoFile = new File(parentDir, "landelor_save_" + System.currentTimeMillis() + ".mp4");
                    boolean useWatermarked;
                    try {
                        BitmapLoader.addWatermark(mainActivity, sourceFile.getAbsolutePath(), watermarkText, finalVideoFile.getAbsolutePath());
                        // A watermark call that returns without error but leaves no file, or a
                        // zero-length one, still counts as failure and the original is saved.
                        useWatermarked = finalVideoFile.exists() && finalVideoFile.length() > 0;
                    } catch (Throwable t) {
                        Log.e("MainActivity", "watermark failed, save original", t);
                        useWatermarked = false;
                    }

                    final File fileToSave = useWatermarked ? finalVideoFile : sourceFile;
                    android.net.Uri uri = mainActivity.copyToGallery(fileToSave);
                    // The unwatermarked source is tried a second time only when the watermarked
                    // copy was the one attempted and the gallery copy returned null.
                    if (uri == null && useWatermarked)
                        uri = mainActivity.copyToGallery(sourceFile);
                    final android.net.Uri savedUri = uri;
                    // Both local files are removed after the gallery attempt, whichever was used;
                    // deleting a file that was never created just returns false.
                    sourceFile.delete(); finalVideoFile.delete();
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
                MainActivity mainActivity = (MainActivity) target;
                String userId = (String) arg1;
                VideoFeedHolder feedHolder = (VideoFeedHolder) arg2;
                mainActivity.getClass();
                // The cached follow flag for this user, false when absent, tells the response
                // callback what the state was before the request.
                boolean wasFollowed = (Boolean) MainActivity.cachedUrls.getOrDefault(userId, Boolean.FALSE);
                String authToken = AppUtils.getToken(mainActivity);
                // The callback also gets the feed holder and user id so the reply can update that
                // row.
                AppUtils.followUser(mainActivity, userId, authToken, new JsonResponseCallback(mainActivity, wasFollowed, userId, feedHolder, 1));
                return;
            }
            case 15: {
                // Delegates like-state binding for one comment row to MainActivity, using the
                // activity held by the adapter.
                CommentAdapter2 commentAdapter2 = (CommentAdapter2) target;
                CommentViewHolder holder = (CommentViewHolder) arg1;
                CommentItem comment = (CommentItem) arg2;
                MainActivity.bindLikeState(commentAdapter2.activity, holder, comment);
                return;
            }
            case 16: {
                // Loads the interactions list; a non-200 status or ok false still posts the status
                // code with an empty list, while any exception posts EmptyListCallbackTask
                // instead.
                final Context context = (Context) target;
                String token = (String) arg1;
                final ListResultCallback2 listResultCallback2 = (ListResultCallback2) arg2;
                try {
                    // URL-encoding keeps characters such as & or + in the token from changing the
                    // query string.
                    String urlStr = AppUtils.getServerUrl(context) + "/api/messages/interactions?token=" + URLEncoder.encode(token, "UTF-8");
                    URL url = new URL(urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("X-Enc", "1");
                    int responseCode = connection.getResponseCode();
                    ArrayList<InteractionRecord> items = new ArrayList<>();
                    if (responseCode == 200) {
                        String text = Crypto.readAndDecrypt(connection, responseCode);
                        JSONObject json = new JSONObject(text != null ? text : emptyJson);
                        if (json.optBoolean("ok", false)) {
                            JSONArray arr = json.optJSONArray("list");
                            if (arr != null) {
                                for (int j = 0; j < arr.length(); j++) {
                                    JSONObject entry = arr.getJSONObject(j);
                                    InteractionRecord item = new InteractionRecord();
                                    item.name = "";
                                    item.username = "";
                                    item.avatar = "";
                                    item.action = "";
                                    item.badge = "";
                                    item.type = "";
                                    item.cover = "";
                                    item.video = "";
                                    item.time = 0L;
                                    item.name = entry.optString("name", "");
                                    item.username = entry.optString("username", "");
                                    item.avatar = entry.optString("avatar", "");
                                    item.action = entry.optString("action", "");
                                    item.badge = entry.optString("badge", "");
                                    item.type = entry.optString("type", "");
                                    item.cover = entry.optString("cover", "");
                                    item.video = entry.optString("video", "");
                                    item.time = entry.optLong("time", 0L);
                                    items.add(item);
                                }
                            }
                        }
                    }
                    // The connection is closed after the body is read and before the result is
                    // handed to runOnMainThread.
                    connection.disconnect();
                    // The callback receives the raw response code together with the list, so it
                    // can tell an empty reply from a failed status.
                    AppUtils.runOnMainThread(new androidx.profileinstaller.a_2(listResultCallback2, responseCode, items, 4));
                } catch (Exception e) {
                    AppUtils.runOnMainThread(new EmptyListCallbackTask(listResultCallback2, 1));
                }
                return;
            }
            case 17: {
                // Same request pattern as case 16 but for conversations; each entry is mapped into
                // ItemRecord fields whose names differ from the JSON keys.
                final Context context = (Context) target;
                String token = (String) arg1;
                final ListResultCallback listResultCallback = (ListResultCallback) arg2;
                try {
                    String urlStr = AppUtils.getServerUrl(context) + "/api/messages/conversations?token=" + URLEncoder.encode(token, "UTF-8");
                    URL url = new URL(urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("X-Enc", "1");
                    int responseCode = connection.getResponseCode();
                    ArrayList<ItemRecord> items = new ArrayList<>();
                    if (responseCode == 200) {
                        String text = Crypto.readAndDecrypt(connection, responseCode);
                        JSONObject json = new JSONObject(text != null ? text : emptyJson);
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
                                    // Mapping used below: partner to title, name to artist, avatar
                                    // to album, last to url, time to timestamp and unread to
                                    // selected; code reading these records must follow it.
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
                    connection.disconnect();
                    AppUtils.runOnMainThread(new androidx.profileinstaller.a_2(listResultCallback, responseCode, items, 3));
                } catch (Exception e) {
                    // Exceptions post EmptyResultTask with the same callback rather than a status
                    // code and list.
                    AppUtils.runOnMainThread(new EmptyResultTask(listResultCallback, 1));
                }
                return;
            }
            case 18: {
                ProfileFragment profileFragment = (ProfileFragment) target;
                String field = (String) arg1;
                String path = (String) arg2;
                // Any field other than avatar is treated as the background; the path goes in
                // saveProfileImages' second slot for the avatar and its third slot for the
                // background, with null in the other.
                if ("avatar".equals(field)) {
                    AppUtils.saveProfileImages(profileFragment.requireContext(), path, null);
                    profileFragment.loadImage(200, profileFragment.avatarImage, path);
                } else {
                    AppUtils.saveProfileImages(profileFragment.requireContext(), null, path);
                    profileFragment.loadImage(600, profileFragment.backgroundImage, path);
                }
                return;
            }
            case 19: {
                PublishActivity publishActivity = (PublishActivity) target;
                View button = (View) arg2;
                String message = (String) arg1;
                publishActivity.getClass();
                // The button is re-enabled so the user can try publishing again after this
                // message.
                button.setEnabled(true);
                // LENGTH_LONG keeps this message up longer than the short toast used in case 20.
                Toast.makeText(publishActivity, message, Toast.LENGTH_LONG).show();
                return;
            }
            case 20: {
                ReviewActivity reviewActivity = (ReviewActivity) target;
                Bitmap coverBitmap = (Bitmap) arg1;
                ImageView imageView = (ImageView) arg2;
                reviewActivity.getClass();
                if (coverBitmap != null) {
                    // The bitmap is applied directly, so this case has to be posted to the UI
                    // thread.
                    imageView.setImageBitmap(coverBitmap);
                } else {
                    // A null cover bitmap shows a short toast and
                    // leaves the image view unchanged.
                    Toast.makeText(reviewActivity, "预览图加载失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 21: {
                // Checks reviewer status through ReviewApi, then posts an ActionRunnable that
                // receives the result and both views to update.
                final SettingsActivity settingsActivity = (SettingsActivity) target;
                final View view1 = (View) arg1;
                final View view2 = (View) arg2;
                settingsActivity.getClass();
                final boolean isReviewer = ReviewApi.isReviewer(settingsActivity);
                settingsActivity.runOnUiThread(new ActionRunnable(settingsActivity, isReviewer, view1, view2, 8));
                return;
            }
            case 22: {
                // Same download, watermark and save flow as case 13, posting VideoFeedTask code 8
                // for a failed download, 9 saved, 10 not saved and 11 on any throwable.
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) target;
                String videoUrl = (String) arg1;
                String watermarkText = (String) arg2;
                videoFeedActivity.getClass();
                try {
                    File tempFile = new File(videoFeedActivity.getCacheDir(), "wm_src_" + System.currentTimeMillis() + ".mp4");
                    File sourceFile = VideoFeedActivity.downloadToFile(tempFile, videoUrl);
                    if (sourceFile == null) {
                        videoFeedActivity.runOnUiThread(new VideoFeedTask(videoFeedActivity, 8));
                        return;
                    }
                    File moviesDir = videoFeedActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    File parentDir = moviesDir != null ? moviesDir : videoFeedActivity.getCacheDir();
                    File finalVideoFile = new File(parentDir, "landelor_save_" + System.currentTimeMillis() + ".mp4");
                    boolean useWatermarked;
                    try {
                        BitmapLoader.addWatermark(videoFeedActivity, sourceFile.getAbsolutePath(), watermarkText, finalVideoFile.getAbsolutePath());
                        useWatermarked = finalVideoFile.exists() && finalVideoFile.length() > 0;
                    } catch (Throwable t) {
                        Log.e("VideoFeed", "watermark failed, save original", t);
                        useWatermarked = false;
                    }
                    final File fileToSave = useWatermarked ? finalVideoFile : sourceFile;
                    Uri videoUri = videoFeedActivity.saveToGallery(fileToSave);
                    // As in case 13, the original is tried again only after a failed save of the
                    // watermarked copy.
                    if (videoUri == null && useWatermarked) videoUri = videoFeedActivity.saveToGallery(sourceFile);
                    final Uri finalVideoUri = videoUri;
                    // Both temp files are deleted after the save attempt, including the original
                    // that was just copied to the gallery.
                    sourceFile.delete(); finalVideoFile.delete();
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
                // Delegates like binding for one comment row to VideoFeedActivity, the counterpart
                // of case 15 for the other adapter.
                CommentAdapter commentAdapter = (CommentAdapter) target;
                CommentHolder holder = (CommentHolder) arg1;
                CommentItem comment = (CommentItem) arg2;
                VideoFeedActivity.bindCommentLike(commentAdapter.activity, holder, comment);
                return;
            }
            case 24: {
                Context context = (Context) target;
                String type = (String) arg1;
                BroadcastApi.QuotaCallback callback = (BroadcastApi.QuotaCallback) arg2;
                // Loads the broadcast quota for the given type and passes the callback through
                // unchanged.
                BroadcastApi.loadQuota(context, type, callback);
                return;
            }
            case 25: {
                // Reads the fields directly instead of the locals; both hold the values set by the
                // three-String constructor.
                String type = (String) this.first;
                String username = (String) this.target;
                String baseUrl = (String) this.second;
                CoverFetcher.preloadAndRelease(type, username, baseUrl);
                return;
            }
            // Every kind outside 0 to 25 lands here. A wrong kind number therefore starts an image
            // upload, with target, first and second cast to Context, Uri and callback.
            default: {
                // Kinds 0 to 3 have no case of their own and also reach this branch; uploadAsync
                // is handed the callback to report the upload result.
                Context context = (Context) this.target;
                Uri uri = (Uri) this.first;
                ImageUploader.Callback callback = (ImageUploader.Callback) this.second;
                ImageUploader.uploadAsync(context, uri, callback);
                return;
            }
        }
    }
}
