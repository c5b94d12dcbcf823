/*
 * A Runnable that refreshes the chat screen's input state; both type values lead to the same
 * refreshInputState call.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.ChatActivity;

public final class ChatRefreshTask implements Runnable {
	public final int type;
	public final ChatActivity activity;

	public ChatRefreshTask(ChatActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public final void run() {
		int type = this.type;
		ChatActivity activity = this.activity;
		switch (type) {
			case 0: {
				activity.refreshInputState();
				return;
			}
			default: {
				activity.refreshInputState();
				return;
			}
		}
	}
}
