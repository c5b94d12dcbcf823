/*
 * Adapts one target object to several callback interfaces, and each method casts target to the
 * type that callback serves. Those types are a result screen for progress, a local chart list for
 * deleting the selected charts, a home fragment for importing a picked file, a TextView for the
 * daily quota, and a profile fragment or search screen for refresh. Only refresh reads kind. A
 * caller must pair each target with the interface it will be invoked through, or the cast fails.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.ResultActivity;
import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.util.BroadcastApi;
import com.ralvetix.landelor.util.GridLoadMore;

import java.io.File;
import java.util.ArrayList;

public final class ChartActionCallback implements PreviewHitListener, ActivityResultCallback, LoginListener, GridLoadMore.Loader, BroadcastApi.QuotaCallback {
    public final int kind;
    public final Object target;

    public ChartActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void notifyResult(int code, String message) {
        ResultActivity.postProgress((ResultActivity) target, code, message);
    }

    @Override
    public final void onLoginRequired(LandelorDialog dialog) {
        // The selected entries are copied out first, so the deletion loop below does not walk
        // filteredEntries while deletions happen.
        LocalChartActivity activity = (LocalChartActivity) target;
        ArrayList<ChartLibrary.ChartEntry> selected = new ArrayList<>();
        for (ChartLibrary.ChartEntry entry : activity.filteredEntries) {
            if (activity.selectedIds.contains(entry.id)) {
                selected.add(entry);
            }
        }
        for (ChartLibrary.ChartEntry entry : selected) {
            ChartLibrary.removeEntry(activity, ChartLibrary.KIND_PLAY, entry.id);
            // Each entry is removed from the library under KIND_PLAY, and then its pack folder
            // under chartsRootDir is deleted from disk.
            LocalChartActivity.deleteRecursively(new File(activity.chartsRootDir, entry.packDir));
        }
        activity.exitSelectMode();
        // Reloading from the library after the deletions and then filtering again rebuilds the
        // shown list without the removed charts.
        activity.chartEntries = ChartLibrary.loadList(activity, ChartLibrary.KIND_PLAY);
        activity.applySearchFilter();
    }

    @Override
    public final void onActivityResult(Object result) {
        ChartHomeFragment fragment = (ChartHomeFragment) target;
        Uri uri = (Uri) result;
        // A null Uri means nothing came back, and no import starts.
        if (uri != null) {
            ProgressDialog dialog = new ProgressDialog(fragment.requireContext());
            // The user cannot dismiss the dialog; it is handed to the import thread together with
            // the fragment and the Uri.
            dialog.setCancelable(false);
            dialog.setMessage("正在导入谱面...");
            dialog.show();
            new Thread(new androidx.room.e_2(fragment, uri, dialog, 6), "chart-import").start();
        }
    }

    @Override
    public final void onResult(boolean success, int used, int quota) {
        TextView quotaView = (TextView) target;
        // On failure the previous text stays; on success, used 3 with quota 5 shows 今日 3/5.
        if (success) {
            quotaView.setText("今日 " + used + "/" + quota);
        }
    }

    @Override
    public final void refresh() {
        switch (kind) {
            // Kind 3 asks the profile fragment for its next page; any other kind starts a search
            // task on a new thread.
            case 3:
                ((ProfileFragment) target).loadNextPage();
                break;
            default:
                new Thread(new SearchActivityTask((SearchActivity) target, 4)).start();
                break;
        }
    }
}
