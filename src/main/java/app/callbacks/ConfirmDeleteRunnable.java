/*
 * Deferred action on a video in MainActivity, where the mode chooses what happens: mode 0 makes
 * the video current and saves it, and any other mode asks for confirmation before deleting. The
 * confirm button passes the same activity and video to DialogClickListener with mode 3, so the
 * deletion itself happens there and not here.
 */
package app.callbacks;

import android.app.AlertDialog;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.MainActivity;

public final class ConfirmDeleteRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final VideoItem video;

    public ConfirmDeleteRunnable(MainActivity activity, VideoItem video, int mode) {
    this.mode = mode;
        this.activity = activity;
        this.video = video;
    }

    @Override
    public final void run() {

                    switch (mode) {
            case 0:
            
        // Assigned before the save because saveCurrentVideo takes no argument and can only act on
        // the activity's current video.
        activity.currentVideo = video;
        activity.saveCurrentVideo();
    
            break;
            default:

        // Reviewers only propose a deletion, unless the video is their own
        boolean reviewer = AppUtils.isReviewer(activity);
        String username = AppUtils.getUsername(activity);
        // Three messages are possible: one for a reviewer deleting their own video, one for any
        // other reviewer, and one for a non-reviewer. A null username never counts as the author.
        String message = reviewer && username != null && username.equals(video.author)
                ? "\u786e\u5b9a\u5220\u9664\u4f60\u81ea\u5df1\u7684\u89c6\u9891\u5417\uff1f\u8be5\u64cd\u4f5c\u4e0d\u53ef\u64a4\u9500\u3002"
                : reviewer
                ? "\u5c06\u53d1\u8d77\u5220\u9664\u63d0\u6848\uff0c\u9700\u53e6\u5916 2 \u540d\u5ba1\u6838\u5458\u540c\u610f\u540e\u624d\u4f1a\u771f\u6b63\u5220\u9664\u3002"
                : "\u786e\u5b9a\u5220\u9664\u8fd9\u4e2a\u89c6\u9891\u5417\uff1f\u8be5\u64cd\u4f5c\u4e0d\u53ef\u64a4\u9500\u3002";
        new AlertDialog.Builder(activity).setTitle("\u5220\u9664\u89c6\u9891").setMessage(message)
                .setNegativeButton("\u53d6\u6d88", null)
                .setPositiveButton("\u786e\u5b9a", new DialogClickListener(3, activity, video)).show();
    
            break;
        }
    }
}
