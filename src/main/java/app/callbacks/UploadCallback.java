package app.callbacks;

import android.widget.Toast;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.ChatActivity;
import com.ralvetix.landelor.util.ImageUploader;

import java.util.ArrayList;

/**
 * Handles the results of chat image uploads and chat message sends.
 */
public final class UploadCallback implements ImageUploader.Callback, ChartCallback {

    public final ChatActivity chatActivity;
    /**
     * Kind 1 reports message sends. Any other value reports image sends, with different fallback
     * text and error-task kind.
     */
    public final int kind;

    public UploadCallback(ChatActivity chatActivity, int kind) {
        this.kind = kind;
        this.chatActivity = chatActivity;
    }

    @Override
    public void notifyResult(boolean success, String errorMessage) {
        if (kind != 1) {
            if (!success) {
                String fallback = "图片发送失败";
                // errorMessage must be non-null. An empty string falls back to the default text.
                if (!errorMessage.isEmpty()) fallback = errorMessage;
                final String msg = fallback;
                chatActivity.runOnUiThread(new ChatMessageTask(chatActivity, msg, 1));
            } else if (!chatActivity.chatEmpty) {
                // Outside a mutual chat (chatEmpty false) one message is all that may be sent, so
                // canSend is cleared before the input state is refreshed.
                chatActivity.canSend = false;
                chatActivity.runOnUiThread(new ChatRefreshTask(chatActivity, 1));
            }
            return;
        }
        if (!success) {
            String fallback = "消息发送失败，请检查网络";
            if (!errorMessage.isEmpty()) fallback = errorMessage;
            final String msg = fallback;
            chatActivity.runOnUiThread(new ChatMessageTask(chatActivity, msg, 0));
        } else if (!chatActivity.chatEmpty) {
            chatActivity.canSend = false;
            chatActivity.runOnUiThread(new ChatRefreshTask(chatActivity, 0));
        }
    }

    @Override
    public void onDone(boolean success, String url, String error) {
        // On failure the error text is shown as is. A successful result with an empty url is also
        // treated as failure.
        if (success && !url.isEmpty()) {
            // Show the uploaded image in the chat, then send it as a message.
            final String peerUsername = chatActivity.peerUsername;
            final ArrayList msgs = chatActivity.messages;
            StatusText m = new StatusText(true, "", url);
            msgs.add(m);
            // Both calls use the index of the item just added; with 4 messages before the add,
            // that is 4.
            chatActivity.messageAdapter.notifyItemInserted(msgs.size() - 1);
            chatActivity.messageList.scrollToPosition(msgs.size() - 1);

            // Kind 3 is not 1, so this send's result goes through the image-send branch of
            // notifyResult.
            AppUtils.updateProfile(chatActivity, peerUsername, "", url, new UploadCallback(chatActivity, 3));
        } else {
            Toast.makeText(chatActivity, error, Toast.LENGTH_SHORT).show();
        }
    }
}
