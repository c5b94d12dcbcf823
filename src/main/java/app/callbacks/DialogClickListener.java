/*
 * Handles a choice made in a dialog, with kind picking one of four actions. Kind 0 saves the
 * editor's chart under a typed name, kind 1 loads a chosen chart file, and kind 2 deletes a made
 * chart from disk and from the library. Any other kind deletes a video through the server. first
 * is always the screen that owns the action, and second is its input field or item. Both are cast
 * without checks, so they must match the kind.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.util.ChartSaver;

import java.io.File;
import java.util.ArrayList;

import app.landelor.support.AppUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action onClick() performs.
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int idx) {
        switch (this.kind) {
            case 0:
                ChartEditorActivity chartEditorActivity = (ChartEditorActivity) this.first;
                EditText editText = (EditText) this.second;
                chartEditorActivity.getClass();
                // Blank or whitespace-only input falls back to mychart. For example, "  song " is
                // trimmed and saved as "song".
                String name = "mychart";
                String input = editText.getText().toString().trim();
                if (!input.isEmpty()) {
                    name = input;
                }
                chartEditorActivity.chartName = name;
                // The chart directory is created if it is absent. Any exception from the save
                // steps below is reported in a toast with its message.
                File saveDir = chartEditorActivity.chartDirFor(name);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                File file = new File(saveDir, "chart.json");
                try {
                    Chart chart = chartEditorActivity.chart;
                    // The editor's current offset is copied into the chart before writing, so
                    // chart.json holds the offset as it was at save time.
                    chart.offset = chartEditorActivity.offset;
                    ChartSaver.save(file, chart);
                    // The result of copyMusicInto for this directory is passed, together with the
                    // name and the file, to saveChartEntry.
                    chartEditorActivity.saveChartEntry(name, file, chartEditorActivity.copyMusicInto(saveDir));
                    String absolutePath = file.getAbsolutePath();
                    // The last name and absolute path are written to the chart_editor_state
                    // preferences only after ChartSaver.save and saveChartEntry return without
                    // throwing.
                    chartEditorActivity.getSharedPreferences("chart_editor_state", Context.MODE_PRIVATE).edit().putString("last_chart_name", name).putString("last_chart_path", absolutePath).apply();
                    Toast.makeText(chartEditorActivity, "已保存 " + name, Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception e) {
                    Toast.makeText(chartEditorActivity, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                ChartEditorActivity chartEditorActivity2 = (ChartEditorActivity) this.first;
                ArrayList files = (ArrayList) this.second;
                chartEditorActivity2.getClass();
                // idx indexes the same file list the dialog was built from. ChartLoadTask kind 1
                // with the loading text is posted to the UI thread, while kind 0 with the path
                // runs on a new thread.
                String chartPath = ((File) files.get(idx)).getAbsolutePath();
                chartEditorActivity2.runOnUiThread(new ChartLoadTask(chartEditorActivity2, "正在载入谱面...", 1));
                new Thread(new ChartLoadTask(chartEditorActivity2, chartPath, 0)).start();
                return;
            case 2:
                ChartHomeFragment chartHomeFragment = (ChartHomeFragment) this.first;
                ChartLibrary.ChartEntry chartEntry = (ChartLibrary.ChartEntry) this.second;
                chartHomeFragment.getClass();
                String packDir = chartEntry.packDir;
                // The folder to delete is packDir when it is set, otherwise the parent of
                // chartFile. If neither is set, null is passed to deleteRecursively.
                File chartDir = null;
                if (packDir != null && !packDir.isEmpty()) {
                    chartDir = new File(chartEntry.packDir);
                } else {
                    String chartFile = chartEntry.chartFile;
                    if (chartFile != null && !chartFile.isEmpty()) {
                        chartDir = new File(chartEntry.chartFile).getParentFile();
                    }
                }
                ChartHomeFragment.deleteRecursively(chartDir);
                // The library entry is removed under KIND_MAKE after the files are deleted, and
                // then the list is reloaded.
                ChartLibrary.removeEntry(chartHomeFragment.requireContext(), ChartLibrary.KIND_MAKE, chartEntry.id);
                Toast.makeText(chartHomeFragment.requireContext(), "已删除", Toast.LENGTH_SHORT).show();
                chartHomeFragment.reloadCharts();
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.first;
                VideoItem videoItem = (VideoItem) this.second;
                mainActivity.getClass();
                // The video is deleted using the stored token, and MainCallbacks receives the
                // outcome.
                String token = AppUtils.getToken(mainActivity);
                AppUtils.deleteVideo(mainActivity, videoItem.id, token, new MainCallbacks(mainActivity));
                return;
        }
    }
}
