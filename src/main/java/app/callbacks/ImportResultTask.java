package app.callbacks;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ChartHomeFragment;

/**
 * Ends a failed chart import of the chart tab: dismisses the dialog and tells why. code 0 = the
 * pack has no chart file, 1 = the chart could not be parsed, any other = the import failed.
 */
public final class ImportResultTask implements Runnable {
    public final ChartHomeFragment fragment;
    public final ProgressDialog dialog;
    public final int code;

    public ImportResultTask(ChartHomeFragment fragment, ProgressDialog dialog, int code) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    public final void run() {
        dialog.dismiss();
        String msg = code == 0 ? "谱面包缺少谱面文件" : code == 1 ? "谱面解析失败" : "导入失败，请选择谱面包(.zip)";
        Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_LONG).show();
    }
}
