package com.ralvetix.landelor.ui;

import android.widget.Toast;

import app.callbacks.FileImportActivity;
import app.callbacks.UiTask;

import com.ralvetix.landelor.util.ZipPackUtils;

import java.io.File;
import java.io.IOException;

/** Opens a chart pack (.zip) sent from another app: adds it to the play library, then shows it. */
public class ImportChartActivity extends FileImportActivity {
    // buildEntry reads nothing of the library screen but its charts folder. Made here, on the main
    // thread, since an activity object can't be made on the import thread.
    private final LocalChartActivity library = new LocalChartActivity();

    @Override
    public void importFile(File file) throws IOException {
        File root = ChartLibrary.getChartsRootDir(this);
        ZipPackUtils.DetectedPack pack = ZipPackUtils.extractAndDetect(file, root);
        if (pack.musicFile == null || pack.chartFile == null) {
            LocalChartActivity.deleteRecursively(pack.rootDir);
            throw new IOException("谱面包缺少音乐或谱面文件");
        }
        library.chartsRootDir = root;
        try {
            ChartLibrary.addEntry(this, library.buildEntry(pack));
        } catch (Exception e) {
            throw new IOException(e);
        }
        runOnUiThread(new UiTask(this, 0));
    }

    @Override
    public void onImportError(Exception e) {
        Toast.makeText(this, "导入失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public String getProgressMessage() {
        return "正在导入谱面…";
    }
}
