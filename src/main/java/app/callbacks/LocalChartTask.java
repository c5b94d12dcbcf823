/*
 * Runs one numbered chart-screen job for a LocalChartActivity, chosen by taskType. Cases 0 to 2
 * gather data through ReviewApi calls or an HTTP request and store it on activity fields. Each
 * then hands a follow-up to the UI thread: 0 posts a ReviewAccessTask, 1 posts case 6 to apply the
 * search filter, and 2 posts case 5 to refresh the adapter and empty view. The remaining cases
 * touch views or show toasts, so they have to run on the UI thread.
 */
package app.callbacks;

import android.widget.Toast;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.util.Crypto;
import com.ralvetix.landelor.util.ReviewApi;
import com.ralvetix.landelor.util.ServerApi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.landelor.support.AppUtils;
import app.tasks.ReviewAccessTask;

/** Extracted lambdas for {@link com.ralvetix.landelor.ui.LocalChartActivity}. */
public final class LocalChartTask implements Runnable {
    public final int taskType;
    public final LocalChartActivity activity;

    public LocalChartTask(LocalChartActivity activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        LocalChartActivity activity = this.activity;
        // Any value outside 0 to 15 lands in default, which shows the network download-failure
        // toast.
        switch (taskType) {
            case 0: {
                activity.getClass();
                // The flag is stored on the activity before the UI task is posted, so both it and
                // later readers see the same value.
                boolean allowed = activity.reviewAllowed = ReviewApi.isReviewer(activity);
                activity.runOnUiThread(new ReviewAccessTask(activity, allowed, 1));
                break;
            }
            case 1: {
                activity.getClass();
                // Built here and assigned to the activity only after the request ends, whatever
                // its outcome.
                ArrayList<TextRecord> all = new ArrayList<>();
                HttpURLConnection conn = null;
                try {
                    String srv = AppUtils.getServerUrl(activity);
                    conn = (HttpURLConnection) new URL(srv + "/api/charts").openConnection();
                    conn.setConnectTimeout(6000); conn.setReadTimeout(6000);
                    conn.setRequestProperty("X-Enc", "1");
                    // Any status other than 200 skips parsing, so the activity gets an empty list
                    // but is still marked loaded.
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String rawArr = Crypto.readAndDecrypt(conn, code);
                        // A null decrypted body counts as an empty array rather than a parse
                        // failure.
                        if (rawArr == null) rawArr = "[]";
                        JSONArray arr = new JSONArray(rawArr);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            TextRecord it = new TextRecord();
                            // Field mapping: id to title, name to subtitle (falling back to the
                            // id), composer to url, charter to avatar, and level to time, with
                            // "Lv.?" when absent.
                            it.title = o.optString("id", "");
                            it.subtitle = o.optString("name", it.title);
                            o.optString("artist", "");
                            it.url = o.optString("composer", "");
                            it.avatar = o.optString("charter", "");
                            it.time = o.optString("level", "Lv.?");
                            it.extra = srv + "/api/charts/" + ServerApi.encPath(it.title) + "/thumbnail"; // fallback by id
                            String cover = o.optString("cover", "");
                            // A non-empty cover replaces the id-based thumbnail, and a missing
                            // leading slash is added, so "c/1.png" and "/c/1.png" both give srv +
                            // "/c/1.png".
                            if (!cover.isEmpty()) it.extra = srv + (cover.startsWith("/") ? cover : "/" + cover);
                            all.add(it);
                        }
                    }
                } catch (Exception e) { /* failures keep the items parsed so far */ }
                finally { if (conn != null) conn.disconnect(); }
                // These assignments happen on the worker thread; case 6 applies the filter
                // afterwards on the UI thread.
                activity.reviewItems = all;
                activity.onlineLoaded = true;
                activity.runOnUiThread(new LocalChartTask(activity, 6));
                break;
            }
            case 2: {
                activity.getClass();
                // The list is set before the loaded flag, and case 5 then refreshes the adapter
                // and empty view on the UI thread.
                activity.pendingReviews = ReviewApi.pending(activity);
                activity.reviewLoaded = true;
                activity.runOnUiThread(new LocalChartTask(activity, 5));
                break;
            }
            case 3: {
                activity.getClass();
                Toast.makeText(activity, "谱面包缺少音乐或谱面文件", Toast.LENGTH_LONG).show();
                break;
            }
            case 4: {
                activity.getClass();
                Toast.makeText(activity, "导入失败，请选择谱面包(.zip)", Toast.LENGTH_LONG).show();
                break;
            }
            case 5: {
                activity.adapter.notifyDataSetChanged();
                activity.updateEmptyView();
                break;
            }
            case 6: {
                activity.applySearchFilter();
                break;
            }
            case 7: {
                // Dismisses only a dialog that exists and is showing, so running this again does
                // nothing.
                if (activity.dialog != null && activity.dialog.isShowing()) activity.dialog.dismiss();
                break;
            }
            case 8: {
                activity.getClass();
                Toast.makeText(activity, "谱面包无效：缺少音乐或谱面文件", Toast.LENGTH_LONG).show();
                break;
            }
            case 9: {
                activity.getClass();
                Toast.makeText(activity, "上传失败，请选择不超过 50MB 的谱面包(.zip)", Toast.LENGTH_LONG).show();
                break;
            }
            case 10: {
                // Cases 10, 12 and 13 close the progress dialog before their toast; 14, 15 and
                // default show the same messages without touching it.
                activity.dismissDialog(); Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                break;
            }
            case 11: {
                // Switches the bar to indeterminate only while the dialog is up; otherwise nothing
                // changes.
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.progressBar.setIndeterminate(true);
                    activity.statusText.setText("下载中…");
                }
                break;
            }
            case 12: {
                activity.dismissDialog(); Toast.makeText(activity, "谱面包缺少音乐或谱面文件", Toast.LENGTH_LONG).show();
                break;
            }
            case 13: {
                activity.dismissDialog(); Toast.makeText(activity, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                break;
            }
            case 14: {
                activity.getClass();
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                break;
            }
            case 15: {
                activity.getClass();
                Toast.makeText(activity, "谱面包缺少音乐或谱面文件", Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                activity.getClass();
                Toast.makeText(activity, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
