/*
 * Handles the chart editor's menu items, one listener per action code. The codes cover: listing
 * saved charts for loading, opening a system file picker, zooming the editor view in or out by a
 * factor of 1.3, and closing the editor. Every action returns true, so each click is consumed.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ChartEditorActivity;

import java.io.File;
import java.util.ArrayList;

public final class ChartEditorMenuListener implements MenuItem.OnMenuItemClickListener {
    public final int action;
    public final ChartEditorActivity activity;

    public ChartEditorMenuListener(ChartEditorActivity chartEditorActivity, int action) {
        this.action = action;
        this.activity = chartEditorActivity;
    }

    public final boolean onMenuItemClick(MenuItem menuItem) {
        ChartEditorActivity chartEditorActivity = this.activity;
        switch (this.action) {
            case 0:
                // The charts_make folder is created on first use so listFiles has a directory to
                // scan.
                File chartsDir = new File(chartEditorActivity.getFilesDir(), "charts_make");
                if (!chartsDir.exists()) {
                    chartsDir.mkdirs();
                }
                ArrayList savedCharts = new ArrayList();
                // A folder counts as a chart if it holds chart.json, and a loose file counts if
                // its name ends in .json. A null listing, which can happen on I/O errors, gives an
                // empty list.
                File[] children = chartsDir.listFiles();
                if (children != null) {
                    for (File entry : children) {
                        if (entry.isDirectory()) {
                            File chartFile = new File(entry, "chart.json");
                            if (chartFile.exists()) {
                                savedCharts.add(chartFile);
                            }
                        } else if (entry.getName().endsWith(".json")) {
                            savedCharts.add(entry);
                        }
                    }
                }
                if (savedCharts.isEmpty()) {
                    Toast.makeText(chartEditorActivity, "没有已保存的谱面", Toast.LENGTH_SHORT).show();
                } else {
                    // The display names are in the same order as savedCharts. DialogClickListener
                    // therefore gets the same list, and a picked index maps straight to its file.
                    String[] names = new String[savedCharts.size()];
                    for (int index = 0; index < savedCharts.size(); index++) {
                        File saved = (File) savedCharts.get(index);
                        // Folder charts show the folder name, and loose files show their own file
                        // name.
                        if ("chart.json".equals(saved.getName()) && saved.getParentFile() != null) {
                            names[index] = saved.getParentFile().getName();
                        } else {
                            names[index] = saved.getName();
                        }
                    }
                    new AlertDialog.Builder(chartEditorActivity)
                            .setTitle("载入谱面")
                            .setItems(names, new DialogClickListener(1, chartEditorActivity, savedCharts))
                            .setNegativeButton("取消", null)
                            .show();
                }
                return true;
            case 1:
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                // The result arrives in the activity's onActivityResult under request code 1002,
                // which must match there.
                chartEditorActivity.startActivityForResult(intent, 1002);
                return true;
            case 2:
                // Zooming in then out multiplies and divides by 1.3, returning to about the
                // starting zoom, up to floating-point rounding.
                chartEditorActivity.editorView.setZoom(chartEditorActivity.editorView.getZoom() * 1.3d);
                return true;
            case 3:
                chartEditorActivity.editorView.setZoom(chartEditorActivity.editorView.getZoom() / 1.3d);
                return true;
            default:
                chartEditorActivity.finish();
                return true;
        }
    }
}
