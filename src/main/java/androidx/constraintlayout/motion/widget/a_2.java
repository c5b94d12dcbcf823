package androidx.constraintlayout.motion.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import app.callbacks.FileImportActivity;
import app.callbacks.LocalChartTask;
import app.callbacks.LocalChartTask2;
import app.callbacks.MainActivityTask;
import app.callbacks.TextRecord;
import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.util.ReviewApi;
import com.ralvetix.landelor.util.ServerApi;
import com.ralvetix.landelor.util.ZipPackUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Work posted by several screens; kind picks the job and what target and c hold:
 * 12 (FileImportActivity, ProgressDialog) the file was imported: close the dialog and the screen.
 * 16 (ChartEditorActivity, Bitmap) the blurred cover goes behind the editor.
 * 17 (ChartEditorActivity, Exception) packing the chart failed.
 * 18 (Context, String) a short toast.
 * 19 (LocalChartActivity, Uri) worker: imports a picked chart pack into the play library.
 * 20 (LocalChartActivity, String) shows the progress dialog with a message.
 * 21 (LocalChartActivity, ReviewApi.Item) worker: downloads a chart under review and plays it.
 * 22 (LocalChartActivity, TextRecord) worker: downloads an online chart with progress and plays it.
 * 23 (MainActivity, Runnable) the feed has faded out: apply the view mode, run the action, fade back in.
 * 24 (MainActivity, ArrayList) the home feed has loaded.
 * 28 (ProfileActivity, ArrayList) the user's videos have loaded.
 * 29 (ProfileActivity, String) the result of a ban.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object c;

    public a_2(int kind, Object target, Object c) {
        this.kind = kind;
        this.target = target;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12: {
                ((ProgressDialog) c).dismiss();
                ((FileImportActivity) target).finish();
                return;
            }
            case 16:
                ((ChartEditorActivity) target).editorView.setPreviewCover((Bitmap) c);
                return;
            case 17: {
                ChartEditorActivity activity = (ChartEditorActivity) target;
                activity.notifyReady();
                Toast.makeText(activity, "导出失败：" + ((Exception) c).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            case 18:
                Toast.makeText((Context) target, (String) c, Toast.LENGTH_SHORT).show();
                return;
            case 19:
                importPack((LocalChartActivity) target, (Uri) c);
                return;
            case 20: {
                LocalChartActivity activity = (LocalChartActivity) target;
                showDialog(activity);
                activity.progressBar.setIndeterminate(true);
                activity.statusText.setText((String) c);
                return;
            }
            case 21:
                downloadReviewChart((LocalChartActivity) target, (ReviewApi.Item) c);
                return;
            case 22:
                downloadOnlineChart((LocalChartActivity) target, (TextRecord) c);
                return;
            case 23: {
                MainActivity activity = (MainActivity) target;
                activity.applyViewMode();
                ((Runnable) c).run();
                activity.feedList.animate().alpha(1f).scaleX(1f).scaleY(1f)
                        .setDuration(140)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                return;
            }
            case 24: {
                MainActivity activity = (MainActivity) target;
                ArrayList items = (ArrayList) c;
                activity.feedItems = items;
                activity.gridLoader.onRefreshed(items.size());
                // Both adapters are refreshed and the centred item plays, as after a mode change.
                new MainActivityTask(activity, 10).run();
                activity.openDeepLinkedVideo();
                return;
            }
            case 28: {
                ProfileActivity activity = (ProfileActivity) target;
                ArrayList items = (ArrayList) c;
                activity.items = items;
                activity.loadMore.onRefreshed(items.size());
                activity.emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                ProfileActivity.preloadVisibleCovers(activity.recyclerView, items);
                return;
            }
            case 29:
                Toast.makeText((ProfileActivity) target, (String) c, Toast.LENGTH_SHORT).show();
                return;
            default:
        }
    }

    /** The download dialog of the chart screen, built once and shown if hidden. */
    private static void showDialog(LocalChartActivity activity) {
        if (activity.dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_download, null);
            activity.progressBar = view.findViewById(ViewIds.dl_progress);
            activity.statusText = view.findViewById(ViewIds.dl_percent);
            builder.setView(view);
            builder.setCancelable(false);
            activity.dialog = builder.create();
            activity.dialog.setCanceledOnTouchOutside(false);
        }
        if (!activity.dialog.isShowing()) activity.dialog.show();
    }

    /** Copies in to file; with total > 0 the dialog shows the percentage as it goes. */
    private static void copy(InputStream in, File file, LocalChartActivity activity, long total) throws Exception {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            long done = 0;
            int shown = 0;
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent > shown) {
                    shown = percent;
                    activity.runOnUiThread(() -> {
                        if (activity.dialog != null && activity.dialog.isShowing()) {
                            activity.progressBar.setProgress(percent);
                            activity.statusText.setText(percent + "%");
                        }
                    });
                }
            }
        }
    }

    /**
     * Unpacks zip into the play library. Returns the new entry, or null (and removes the folder)
     * when the pack lacks its music or its chart.
     */
    private static ChartLibrary.ChartEntry addPack(LocalChartActivity activity, File zip) throws Exception {
        ZipPackUtils.DetectedPack pack;
        try {
            pack = ZipPackUtils.extractAndDetect(zip, activity.chartsRootDir);
        } finally {
            zip.delete();
        }
        if (pack.musicFile == null || pack.chartFile == null) {
            LocalChartActivity.deleteRecursively(pack.rootDir);
            return null;
        }
        ChartLibrary.ChartEntry entry = activity.buildEntry(pack);
        ChartLibrary.addEntry(activity, ChartLibrary.KIND_PLAY, entry);
        return entry;
    }

    private static File newZip(LocalChartActivity activity) {
        return new File(activity.getCacheDir(), "chart_" + System.currentTimeMillis() + ".zip");
    }

    private static void importPack(LocalChartActivity activity, Uri uri) {
        File zip = newZip(activity);
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) throw new Exception("open failed");
            copy(in, zip, activity, 0);
            ChartLibrary.ChartEntry entry = addPack(activity, zip);
            activity.postRefresh();
            activity.runOnUiThread(entry != null ? new LocalChartTask2(activity, entry, 0) : new LocalChartTask(activity, 3));
        } catch (Exception e) {
            zip.delete();
            activity.postRefresh();
            activity.runOnUiThread(new LocalChartTask(activity, 4));
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    private static void downloadReviewChart(LocalChartActivity activity, ReviewApi.Item item) {
        File zip = newZip(activity);
        try {
            String url = item.downloadUrl;
            if (!url.startsWith("http")) {
                url = AppUtils.getServerUrl(activity) + (url.startsWith("/") ? "" : "/") + url;
            }
            HttpURLConnection conn = open(url);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                activity.runOnUiThread(new LocalChartTask(activity, 14));
                return;
            }
            copy(conn.getInputStream(), zip, activity, 0);
            conn.disconnect();
            ChartLibrary.ChartEntry entry = addPack(activity, zip);
            activity.runOnUiThread(entry != null ? new LocalChartTask2(activity, entry, 2) : new LocalChartTask(activity, 15));
        } catch (Exception e) {
            zip.delete();
            activity.runOnUiThread(new LocalChartTask(activity, 16));
        }
    }

    private static void downloadOnlineChart(LocalChartActivity activity, TextRecord record) {
        File zip = newZip(activity);
        try {
            HttpURLConnection conn = open(AppUtils.getServerUrl(activity) + "/api/charts/"
                    + ServerApi.encPath(record.title) + "/download");
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                activity.runOnUiThread(new LocalChartTask(activity, 10));
                return;
            }
            long total = conn.getContentLengthLong();
            // Without a length the dialog can only show that the download runs.
            if (total <= 0) activity.runOnUiThread(new LocalChartTask(activity, 11));
            copy(conn.getInputStream(), zip, activity, total);
            conn.disconnect();
            ChartLibrary.ChartEntry entry = addPack(activity, zip);
            activity.runOnUiThread(entry != null ? new LocalChartTask2(activity, entry, 1) : new LocalChartTask(activity, 12));
        } catch (Exception e) {
            zip.delete();
            activity.runOnUiThread(new LocalChartTask(activity, 13));
        }
    }
}
