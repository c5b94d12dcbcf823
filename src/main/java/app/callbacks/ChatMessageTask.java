/*
 * Performs one of two UI updates for the chat screen: type 0 appends a status line to the message
 * list, and any other type shows the text as a short toast.
 */
package app.callbacks;

import android.widget.Toast;

import com.ralvetix.landelor.ui.ChatActivity;

public final class ChatMessageTask implements Runnable {
	public final int type;
	public final ChatActivity activity;
	public final String text;

	public ChatMessageTask(ChatActivity activity, String text, int type) {
		this.type = type;
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		int type = this.type;
		String text = this.text;
		ChatActivity activity = this.activity;
		switch (type) {
			case 0: {
				var messages = activity.messages;
				messages.add(new StatusText(false, androidx.activity.result.a_2.concat("（", text, "）")));
				// Index size()-1 is read after the add, so it names the new row for both the
				// insert notice and the scroll.
				activity.messageAdapter.notifyItemInserted(messages.size() - 1);
				activity.messageList.scrollToPosition(messages.size() - 1);
				return;
			}
			default: {
				activity.getClass();
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
}
