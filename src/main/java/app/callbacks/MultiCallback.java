/*
 * Single callback class that implements six listener interfaces. The mode decides what target and
 * extra must be, and each branch casts both, so pairing a mode with other types throws
 * ClassCastException. Boolean/JSON results are forwarded to the UI thread through ActionRunnable,
 * and string results edit a BPM or speed event in ChartEditorActivity. Login-required results
 * delete a skin, send a broadcast or delete a video. The remaining methods finish a local chart
 * deletion or drop a conversation from MessagesFragment.
 */
package app.callbacks;

import android.widget.EditText;
import android.widget.Toast;

import app.landelor.support.AppUtils;
import app.core.StringIds;

import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.SkinManager;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.BroadcastApi;

import java.io.File;

import org.json.JSONObject;

public final class MultiCallback implements ResultCallback, ImageTask, BroadcastCallback, LoginListener, ChartCallback, JsonResultCallback {
    public final int mode;
    public final Object target;
    public final Object extra;

    public MultiCallback(int mode, Object target, Object extra) {
    this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onResult(boolean success, JSONObject data) {

                    // Mode 4 reports to MainActivity with ActionRunnable mode 2, and every other
                    // mode reports to VideoFeedActivity with mode 9. Both post to the UI thread,
                    // so this method may be called from any thread.
                    switch (mode) {
            case 4: {
            
        MainActivity ma = (MainActivity) target;
        CommentItem item = (CommentItem) extra;
        ma.runOnUiThread(new ActionRunnable(ma, success, data, item, 2));
    
            break;
            }
            default: {
            
        VideoFeedActivity activity = (VideoFeedActivity) target;
        CommentItem comment = (CommentItem) extra;
        activity.runOnUiThread(new ActionRunnable(activity, success, data, comment, 9));
    
            break;
            }
        }
    }

    @Override
    public final void onResult(String result) {

                    switch (mode) {
            case 0: {
            
        ChartEditorActivity activity = (ChartEditorActivity) target;
        JudgeLine line = (JudgeLine) extra;
        // Only a positive parsed value is applied. For example, "128.6" sets the line and editor
        // BPM to 128.6 and shows 128, while "0", "-5" or non-numeric text leave everything
        // unchanged because the parse failure is swallowed.
        try {
            double bpm = Double.parseDouble(result);
            if (bpm > 0.0) {
                line.bpm = bpm;
                activity.bpm = bpm;
                activity.bpmText.setText(String.valueOf((int) bpm));
                // The preview is rebuilt with the new BPM before invalidate, so the redraw uses
                // the new value.
                activity.editorView.setPreviewData(activity.waveData, activity.audioDuration, activity.bpm);
                activity.editorView.invalidate();
            }
        } catch (Exception e) {}
    
            break;
            }
            default: {
            
        ChartEditorActivity activity = (ChartEditorActivity) target;
        SpeedEvent event = (SpeedEvent) extra;
        try {
            // Value and end value are set together and clamped to at least 0.01. For example, "0"
            // and "-2" both store 0.01, and "1.5" stores 1.5.
            event.endValue = event.value = Math.max(0.01, Double.parseDouble(result));
            activity.editorView.invalidate();
        } catch (Exception e) {}
    
            break;
            }
        }
    }

    @Override
    public final void onLoginRequired(LandelorDialog dialog) {

                    switch (mode) {
            case 7: {
            
        SettingsActivity activity = (SettingsActivity) target;
        String skinName = (String) extra;
        try {
            SkinManager.deleteSkin(activity, skinName);
            activity.refreshSkinList();
        } catch (Exception e) {
            Toast.makeText(activity, StringIds.skin_delete_failed, Toast.LENGTH_SHORT).show();
        }
    
            break;
            }
            case 8: {
            
        SettingsActivity activity = (SettingsActivity) target;
        EditText inputView = (EditText) extra;
        String text = inputView.getText().toString().trim();
        // Input that is empty after trimming shows a toast and returns before anything is sent.
        if (text.isEmpty()) {
            Toast.makeText(activity, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent under a fixed title with the trimmed text; SettingsCallbacks with mode 20 receives
        // the outcome.
        BroadcastApi.send(activity, "官方喊话", text, new SettingsCallbacks(activity, 20));
    
            break;
            }
            default: {
            
        VideoFeedActivity activity = (VideoFeedActivity) target;
        VideoItem video = (VideoItem) extra;
        // The default branch deletes the video through AppUtils using the stored token, and
        // VideoFeedCallbacks with mode 3 handles the reply.
        String token = AppUtils.getToken(activity);
        AppUtils.deleteVideo(activity, video.id, token, new VideoFeedCallbacks(activity, 3));
    
            break;
            }
        }
    }

    /**
     * Deletes the chart folder and asks the activity to refresh, then posts the success flag and
     * path to the UI thread.
     */
    public final void deleteLocalChart(String path, boolean success) {

        LocalChartActivity activity = (LocalChartActivity) target;
        File folder = (File) extra;
        folder.delete();
        activity.postRefresh();
            activity.runOnUiThread(new androidx.work.impl.b(activity, success, path, 1));
        }

    /** Failure of a conversation delete that was never sent (CallbackRunner): same as removeMessage. */
    @Override
    public final void notifyResult(boolean success, String message) {
        removeMessage(success);
    }

    /**
     * Only success changes state. The selection is cleared, the ChartMeta is removed from
     * chatItems by equals, the adapter is told the whole list changed, and the empty view is
     * re-evaluated. On failure nothing happens.
     */
    public final void removeMessage(boolean success) {

        MessagesFragment fragment = (MessagesFragment) target;
        ChartMeta meta = (ChartMeta) extra;
        if (success) {
                fragment.selectedId = "";
                fragment.chatItems.remove(meta);
                if (fragment.chatRecycler.getAdapter() != null) fragment.chatRecycler.getAdapter().notifyDataSetChanged();
                fragment.updateEmptyState();
            }
        }
}
