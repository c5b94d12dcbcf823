/*
 * Forwards text to the chat screen held by the callback by posting a ChatUpdateTask, built with a
 * new empty list, on that screen's UI thread. Both type values build the same task.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.ChatActivity;

public final class ChatSendTask implements Runnable {
	public final int type;
	public final UploadCallback callback;
	public final String text;

	public ChatSendTask(UploadCallback callback, String text, int type) {
		this.type = type;
		this.callback = callback;
		this.text = text;
	}

	@Override
	public final void run() {
		int type = this.type;
		UploadCallback callback = this.callback;
		switch (type) {
			case 0: {
				String text = this.text;
				java.util.ArrayList list = new java.util.ArrayList();
				ChatActivity chatActivity = callback.chatActivity;
				// runOnUiThread runs the update at once when already on the UI thread and queues
				// it otherwise, so this task can run on any thread.
				chatActivity.runOnUiThread(new ChatUpdateTask(chatActivity, false, list, false, true, text));
				return;
			}
			default: {
				String text = this.text;
				java.util.ArrayList list = new java.util.ArrayList();
				ChatActivity chatActivity = callback.chatActivity;
				chatActivity.runOnUiThread(new ChatUpdateTask(chatActivity, false, list, false, true, text));
				return;
			}
		}
	}
}
