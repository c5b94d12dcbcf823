package app.callbacks;

import android.widget.Toast;

import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.LocalChartActivity;

/**
 * {@link Runnable} that performs a {@link LocalChartActivity} follow-up, selected by an integer
 * code, each re-reading the saved chart list and rebuilding the filter:
 *
 * <ul>
 *   <li><b>0</b> – refresh and show a toast that the chart was imported.</li>
 *   <li><b>1</b> – dismiss the dialog, refresh, and play the given chart entry.</li>
 *   <li>any other – refresh and play the given chart entry.</li>
 * </ul>
 */
public final class LocalChartTask2 implements Runnable {

    public final ChartLibrary.ChartEntry entry;
    public final int mode;
    public final LocalChartActivity activity;

    public LocalChartTask2(LocalChartActivity activity, ChartLibrary.ChartEntry chartEntry, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.entry = chartEntry;
    }

    @Override
    public final void run() {
        // Every mode reloads the list with argument 0 and reapplies the search filter, so the
        // shown list matches storage before the toast or playback.
        switch (this.mode) {
            case 0:
                LocalChartActivity localChartActivity = this.activity;
                localChartActivity.getClass();
                localChartActivity.chartEntries = ChartLibrary.loadList(localChartActivity, ChartLibrary.KIND_PLAY);
                localChartActivity.applySearchFilter();
                Toast.makeText(localChartActivity, "已导入：" + entry.name, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                LocalChartActivity localChartActivity2 = this.activity;
                // The dialog is dismissed before reloading and playing, so it is not left over the
                // list once playback starts.
                localChartActivity2.dismissDialog();
                localChartActivity2.chartEntries = ChartLibrary.loadList(localChartActivity2, ChartLibrary.KIND_PLAY);
                localChartActivity2.applySearchFilter();
                localChartActivity2.startPlay(this.entry);
                return;
            default:
                LocalChartActivity localChartActivity3 = this.activity;
                localChartActivity3.getClass();
                localChartActivity3.chartEntries = ChartLibrary.loadList(localChartActivity3, ChartLibrary.KIND_PLAY);
                localChartActivity3.applySearchFilter();
                // Unlike code 1, this path dismisses no dialog before playing.
                localChartActivity3.startPlay(this.entry);
        }
    }
}
