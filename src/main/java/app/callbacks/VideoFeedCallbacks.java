/*
 * Bridges callbacks for VideoFeedActivity onto its UI thread. A JSON result and a loaded page are
 * each wrapped in a task and posted with runOnUiThread, and a login prompt opens LoginActivity.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;

import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class VideoFeedCallbacks implements LoginListener, ItemsCallback, JsonResultCallback {
    public final int kind;
    public final VideoFeedActivity activity;

    public VideoFeedCallbacks(VideoFeedActivity videoFeedActivity, int kind) {
        this.kind = kind;
        this.activity = videoFeedActivity;
    }

    @Override
    public final void onResult(boolean success, JSONObject response) {
        Activity feedActivity = this.activity;
        // The success flag and response are handed to the posted task unchanged.
        feedActivity.runOnUiThread(new androidx.work.impl.b(feedActivity, success, response, 6));
    }

    @Override
    public final void onLoaded(int page, ArrayList items) {
        VideoFeedActivity videoFeedActivity = this.activity;
        // The page number travels with the items, so the posted task receives both.
        videoFeedActivity.runOnUiThread(new androidx.profileinstaller.a_2(videoFeedActivity, items, page, 6));
    }

    @Override
    public final void onLoginRequired(LandelorDialog landelorDialog) {
        VideoFeedActivity videoFeedActivity = this.activity;
        // Every kind starts the same LoginActivity intent; the dialog argument is not used here.
        switch (this.kind) {
            case 0:
                videoFeedActivity.startActivity(new Intent(videoFeedActivity, LoginActivity.class));
                return;
            default:
                videoFeedActivity.startActivity(new Intent(videoFeedActivity, LoginActivity.class));
                return;
        }
    }
}
