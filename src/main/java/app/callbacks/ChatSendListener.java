/*
 * Sends a chat message when the keyboard's send action fires.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ralvetix.landelor.ui.ChatActivity;

/**
 * One listener is built per message, because the message is fixed at construction.
 */
public final class ChatSendListener implements TextView.OnEditorActionListener {
    public final ChatActivity chatActivity;
    public final String message;

    public ChatSendListener(ChatActivity chatActivity, String message) {
        this.chatActivity = chatActivity;
        this.message = message;
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        ChatActivity chatActivity = this.chatActivity;
        String message = this.message;
        // The text sent is the one fixed at construction; any other
        // action returns false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            chatActivity.sendMessage(message);
            // Returning true consumes the send action, so the IME's default handling does not also
            // run.
            return true;
        }
        chatActivity.getClass();
        return false;
    }
}
