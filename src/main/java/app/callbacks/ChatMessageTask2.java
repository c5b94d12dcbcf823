/*
 * Carries one chat update from an UploadCallback to the UI thread: run reads the owner's
 * chatActivity and posts a ChatUpdateTask with the stored values through runOnUiThread, so this
 * task may itself run on any thread.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/** Hands a chat update from a {@link UploadCallback} to its activity's UI thread. */
public final class ChatMessageTask2 implements Runnable {
    public final UploadCallback owner;
    public final boolean fromSelf;
    public final String text;
    public final List messages;
    public final boolean isRead;
    public final boolean isSent;

    public ChatMessageTask2(UploadCallback owner, boolean fromSelf, String text, ArrayList messages, boolean isRead, boolean isSent, String peer) {
        this.owner = owner;
        this.fromSelf = fromSelf;
        this.text = text;
        // The list is kept by reference, not copied, so later changes by the caller show up in the
        // update.
        this.messages = messages;
        this.isRead = isRead;
        this.isSent = isSent;
    }

    @Override
    public final void run() {
        boolean fromSelf = this.fromSelf;
        String text = this.text;
        List messages = this.messages;
        boolean isRead = this.isRead;
        boolean isSent = this.isSent;
        UploadCallback chatMessagesCallback = this.owner;
        ChatActivity chatActivity = chatMessagesCallback.chatActivity;
        // ChatUpdateTask takes the values in a different order from this constructor: the list
        // before the two flags, and the text last.
        chatActivity.runOnUiThread(new ChatUpdateTask(chatActivity, fromSelf, messages, isRead, isSent, text));
    }
}
