/*
 * Runs one of three chart editor jobs chosen by mode, reusing the path string for each: mode 0
 * loads a chart file and hands the result to the UI thread, mode 1 shows a progress dialog whose
 * message is the string, and other modes show a failure toast that includes the string. Mode 0 is
 * the only branch that posts to the UI thread itself, so the dialog and toast modes have to be run
 * on the UI thread already.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.work.impl.c_2;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.ChartLoader;
import com.ralvetix.landelor.ui.ChartEditorActivity;

import java.io.File;

public final class ChartLoadTask implements Runnable {

        public final String path;
        public final int mode;
        public final ChartEditorActivity activity;

        public ChartLoadTask(ChartEditorActivity activity, String path, int mode) {
            this.mode = mode;
            this.activity = activity;
            this.path = path;
        }

        public final void run() {
            String path = this.path;
            ChartEditorActivity activity = this.activity;
            switch (this.mode) {
                case 0: {
                    Chart[] loaded = new Chart[1];
                    String dirResult = null;
                    try {
                        // A load that throws is treated like one that returns null: no music
                        // lookup runs and a null chart is passed on.
                        loaded[0] = ChartLoader.loadFromFile(path);
                    } catch (Exception ex) {
                        loaded[0] = null;
                    }
                    if (loaded[0] != null) {
                        File parentFile = new File(path).getParentFile();
                        if (parentFile != null) {
                            // The music file is looked for only beside a chart that loaded, in the
                            // chart file's own directory; a path with no parent leaves dirResult
                            // null.
                            dirResult = ChartEditorActivity.findMusicFile(parentFile);
                        }
                    }
                    Chart chart = loaded[0];
                    activity.runOnUiThread(new c_2(activity, chart, path, dirResult, 2));
                    return;
                }
                case 1: {
                    // here the string is the progress message to show
                    try {
                        // The dialog is created once, non-cancelable, and reused; later calls only
                        // change its message and show it if hidden.
                        if (activity.progressDialog == null) {
                            (activity.progressDialog = new ProgressDialog(activity)).setCancelable(false);
                        }
                        activity.progressDialog.setMessage(path);
                        if (!activity.progressDialog.isShowing()) {
                            activity.progressDialog.show();
                        }
                    } catch (Exception ignored) {}
                    return;
                }
                default: {
                    // The toast is skipped once the activity is finishing or destroyed.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        Toast.makeText(activity, "启动游玩失败：" + path, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }
    }
