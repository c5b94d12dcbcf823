package app.callbacks;

import android.app.AlertDialog;
import android.view.View;

import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.ChartLibrary;

/**
 * Click handler for a chart entry: mode 0 opens the chart in the editor,
 * any other mode asks for confirmation before deleting it.
 */
 public final class ChartEntryClickListener implements View.OnClickListener {
        public final int mode;
        public final ChartHomeFragment fragment;
        public final ChartLibrary.ChartEntry entry;

        /**
         * @param mode 0 to open the entry, otherwise delete it
         */
        public ChartEntryClickListener(ChartHomeFragment fragment, ChartLibrary.ChartEntry entry, int mode) {
            this.mode = mode;
            this.fragment = fragment;
            this.entry = entry;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View it) {
            switch (this.mode) {
                case 0:
                    // Opens the editor with this entry's chart file and music file.
                    this.fragment.openChartEditor(this.entry.chartFile, this.entry.musicFile, null);
                    break;
                default:
                    ChartLibrary.ChartEntry chartEntry = this.entry;
                    // Deletion happens only on the positive button, through DialogClickListener
                    // mode 2. The negative button has no listener and just closes the dialog.
                    new AlertDialog.Builder(this.fragment.requireContext()).setTitle("删除谱面").setMessage("确定删除「" + chartEntry.name + "」吗？此操作不可恢复。").setPositiveButton("删除", new DialogClickListener(2, this.fragment, chartEntry)).setNegativeButton("取消", null).show();
                    break;
            }
        }
    }
