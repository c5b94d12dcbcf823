/*
 * Runs one step of the play screen; the action code picks the static PlayActivity method: 0 start,
 * 1 resume, 2 hide overlay, 3 show overlay, 4 show result, 5 restart, and any other exit.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.PlayActivity;

public final class PlayActionTask implements Runnable {
	public final int action;
	public final PlayActivity activity;

	public PlayActionTask(PlayActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void run() {
		int action = this.action;
		PlayActivity activity = this.activity;
		switch (action) {
			case 0: {
				PlayActivity.startGame(activity);
				return;
			}
			case 1: {
				PlayActivity.resumeGame(activity);
				return;
			}
			case 2: {
				PlayActivity.hideOverlay(activity);
				return;
			}
			case 3: {
				PlayActivity.showOverlay(activity);
				return;
			}
			case 4: {
				PlayActivity.showResult(activity);
				return;
			}
			case 5: {
				PlayActivity.restartGame(activity);
				return;
			}
			default: {
				PlayActivity.exitGame(activity);
				return;
			}
		}
	}
}
