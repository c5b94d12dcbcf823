package app.callbacks;

import com.ralvetix.landelor.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Runnable} applying a chat state snapshot to a {@link ChatActivity}, only when
 * {@code enabled}.
 *
 * <p>It builds a key from the records plus the two flags, stores the key and flags on the activity
 * and refreshes its input state; when that key changed it replaces the message list (adding a
 * greeting if empty) and scrolls to the newest message.
 */
public final class ChatUpdateTask implements Runnable {
    public final ChatActivity activity;
    public final boolean enabled;
    public final List records;
    public final boolean expanded;
    public final boolean locked;
    public final String name;

    public ChatUpdateTask(ChatActivity activity, boolean enabled, List records, boolean expanded, boolean locked, String name) {
        this.activity = activity;
        this.enabled = enabled;
        this.records = records;
        this.expanded = expanded;
        this.locked = locked;
        this.name = name;
    }

    @Override
    public final void run() {
        ChatActivity chatActivity = this.activity;
        chatActivity.getClass();
        if (enabled) {
            StringBuilder chatMessage = new StringBuilder();
            ArrayList newMessages = new ArrayList();
            List records = this.records;
            if (records != null) {
                for (Record record : (List<Record>) records) {
                    newMessages.add(new StatusText(record.flag, record.value, record.key));

                    chatMessage.append(record.flag);
                    chatMessage.append('\u0001');
                    chatMessage.append(record.key);
                    chatMessage.append('\u0001');
                    chatMessage.append(record.value);
                    chatMessage.append('\u0001');
                    chatMessage.append(record.time);
                    chatMessage.append('\u0002');
                }
            }

            boolean expanded = this.expanded;
            chatMessage.append(expanded);
            chatMessage.append('\u0001');
            boolean locked = this.locked;
            chatMessage.append(locked);

            String snapshot = chatMessage.toString();
            boolean changed = !snapshot.equals(chatActivity.draftText);
            chatActivity.draftText = snapshot;
            chatActivity.expanded = expanded;
            chatActivity.locked = locked;
            // The thread's can_send and mutual flags are what canSend and chatEmpty stand for.
            chatActivity.canSend = locked;
            chatActivity.chatEmpty = expanded;
            chatActivity.refreshInputState();
            if (changed) {
                List messages = chatActivity.messages;
                messages.clear();
                messages.addAll(newMessages);
                if (messages.isEmpty()) {
                    messages.add(new StatusText(false, androidx.activity.result.a_2.appendAll(new StringBuilder("我是"), this.name, "，开始聊天吧")));
                }
                chatActivity.messageAdapter.notifyDataSetChanged();
                chatActivity.messageList.scrollToPosition(messages.size() - 1);
            }
        }
    }
}
