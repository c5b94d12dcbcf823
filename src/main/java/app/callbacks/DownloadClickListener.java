/*
 * Handles a click on a chart row. A chart already known to be downloaded opens right away.
 * Otherwise a download progress dialog is shown and the work starts on a new thread. The dialog
 * and its widgets are stored on the LocalChartActivity, so they are shared across clicks.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.motion.widget.a_2;

import app.core.LayoutIds;
import app.core.ViewIds;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LocalChartAdapter;

public final class DownloadClickListener implements View.OnClickListener { public final LocalChartAdapter activity; public final boolean isDownloaded; public final TextRecord chartItem; public DownloadClickListener(LocalChartAdapter activity, boolean isDownloaded, TextRecord chartItem) { this.activity = activity; this.isDownloaded = isDownloaded; this.chartItem = chartItem; } @Override public final void onClick(View view) { LocalChartActivity localChartActivity = activity.activity; boolean downloaded = this.isDownloaded; TextRecord textRecord = chartItem;
        if (downloaded) {
            localChartActivity.openIfDownloaded(textRecord);
        } else {
            // A false flag is checked again against the activity before any dialog appears, so a
            // chart that is already present opens directly.
            if (localChartActivity.isDownloaded(textRecord)) {
                localChartActivity.openIfDownloaded(textRecord);
            } else {
                // The dialog, its progress bar and its percent label are inflated once and cached
                // on the activity; later clicks reuse them.
                if (localChartActivity.dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(localChartActivity);
                    View dialogView = LayoutInflater.from(localChartActivity).inflate(LayoutIds.dialog_download, null);
                    localChartActivity.progressBar = dialogView.findViewById(ViewIds.dl_progress);
                    localChartActivity.statusText = dialogView.findViewById(ViewIds.dl_percent);
                    builder.setView(dialogView);
                    // Neither the back key nor an outside touch closes it, so it stays until code
                    // elsewhere dismisses it.
                    builder.setCancelable(false);
                    localChartActivity.dialog = builder.create();
                    localChartActivity.dialog.setCanceledOnTouchOutside(false);
                }
                // Reset on every download, so a reused dialog starts from 0% instead of the last
                // run's value.
                localChartActivity.progressBar.setIndeterminate(false);
                localChartActivity.progressBar.setProgress(0);
                localChartActivity.statusText.setText("0%");
                if (!localChartActivity.dialog.isShowing()) localChartActivity.dialog.show();

                // The download runs on a new thread through a_2 with code 22, the activity and the
                // record, while the dialog is left showing.
                new Thread(new a_2(22, localChartActivity, textRecord)).start();
            }
        }
    }
}
