/*
 * Sends a back press to one of several screens, picked by the type code given at construction. The
 * activity passed in must be the class that code expects, or the cast in handleOnBackPressed
 * throws ClassCastException. Each branch closes an open overlay first, finishes the screen, or
 * hands off to the activity's own back handler.
 */
package app.callbacks;

import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvetix.landelor.ui.CalibrationActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.PlayActivity;
import com.ralvetix.landelor.ui.ResultActivity;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.ReviewVideoActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class BackPressedCallback extends androidx.activity.OnBackPressedCallback {
	public final AppCompatActivity activity;

	public BackPressedCallback(AppCompatActivity activity, boolean enabled, int type) {
		super(enabled);
		this.type = type;
		this.activity = activity;
	}

	/**
	 * Picks the branch: 0 calibration, 1 main, 2 play, 3 result, 4 review, 5 video review, and any
	 * other value the video feed.
	 */
	public final int type;

	@Override
	public final void handleOnBackPressed() {
		int type = this.type;
		AppCompatActivity activity = this.activity;
		switch (type) {
			case 0: {
				CalibrationActivity.handleBackCallback((CalibrationActivity) activity);
				return;
			}
			case 1: {
				MainActivity mainActivity = (MainActivity) activity;
				// Layers close in priority order: the comment sheet, then the drawer, then any tab
				// other than 0 returns to tab 0. The root handler runs only on tab 0.
				if (mainActivity.commentSheetOpen) {
					mainActivity.hideCommentSheet();
				} else if (mainActivity.drawerOpen) {
					mainActivity.hideDrawer();
				} else if (mainActivity.currentTab != 0) {
					mainActivity.switchTab(0);
				} else if (!mainActivity.gridMode) {
					mainActivity.handleRootBack();
				} else {
					mainActivity.handleRootBack();
				}
				return;
			}
			case 2: {
				PlayActivity playActivity = (PlayActivity) activity;
				// Without a game view there is nothing to pause, so the screen closes. Otherwise
				// back opens the pause menu, and does nothing while that menu is already visible.
				if (PlayActivity.getGameView(playActivity) == null) {
					playActivity.finish();
				} else if (!PlayActivity.getGameView(playActivity).isMenuVisible()) {
					PlayActivity.getGameView(playActivity).requestPauseMenu();
				}
				return;
			}
			case 3: {
				ResultActivity.handleBackCallback((ResultActivity) activity);
				return;
			}
			case 4: {
				((ReviewActivity) activity).finish();
				return;
			}
			case 5: {
				ReviewVideoActivity reviewVideoActivity = (ReviewVideoActivity) activity;
				VideoView videoView = reviewVideoActivity.videoView;
				// Playback is stopped before the screen closes; a null view is skipped.
				if (videoView != null) {
					videoView.stopPlayback();
				}
				reviewVideoActivity.finish();
				return;
			}
			default: {
				VideoFeedActivity feedActivity = (VideoFeedActivity) activity;
				// Only an open comment sheet is closed; otherwise the press is consumed and
				// nothing happens.
				if (feedActivity.commentSheetShown) {
					feedActivity.hideCommentSheet();
					return;
				}
				return;
			}
		}
	}
}
