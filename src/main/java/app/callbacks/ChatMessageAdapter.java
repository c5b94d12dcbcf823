/*
 * Adapts the ChatActivity's messages list, read live on every call, into chat bubbles. Each
 * StatusText's success flag chooses the layout, the avatar source and the profile listener. An
 * item's message fills the text bubble, and its detail is an image path loaded through
 * ImageUploader.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import com.ralvetix.landelor.ui.ChatActivity;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.ImageUploader;

public final class ChatMessageAdapter extends RecyclerView.Adapter<ChatBubbleHolder> {

    public final ChatActivity activity;

    public ChatMessageAdapter(ChatActivity activity) {
        this.activity = activity;
    }

    @Override public int getItemCount() { return activity.messages.size(); }

    // 1 = message sent by me, 0 = message from the other side
    @Override public int getItemViewType(int position) {
        return ((StatusText) activity.messages.get(position)).success ? 1 : 0;
    }

    @NonNull
    @Override public ChatBubbleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so the layout always matches the item's success
        // flag.
        int layout = viewType == 1
                ? LayoutIds.item_chat_me : LayoutIds.item_chat_other;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ChatBubbleHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatBubbleHolder holder, int position) {
        ChatActivity act = activity;
        StatusText item = (StatusText) act.messages.get(position);

        // Null or empty text hides the bubble rather than showing an empty one.
        if (item.message != null && !item.message.isEmpty()) {
            holder.bubbleText.setVisibility(View.VISIBLE);
            holder.bubbleText.setText(item.message);
        } else {
            holder.bubbleText.setVisibility(View.GONE);
        }

        // Both the image and avatar views are null-checked because a layout may not contain them.
        if (holder.bubbleImage != null) {
            String imgPath = item.detail;
            // An empty path hides the image and also clears its drawable, so a recycled holder
            // does not keep a previous message's picture.
            if (imgPath.isEmpty()) {
                holder.bubbleImage.setVisibility(View.GONE);
                holder.bubbleImage.setImageDrawable(null);
            } else {
                holder.bubbleImage.setVisibility(View.VISIBLE);
                ImageUploader.loadInto(holder.bubbleImage, imgPath, act.myUsername);
            }
        }

        if (holder.avatarView != null) {
            if (item.success) {
                // Own messages use the signed-in user's nickname, uid and username for the avatar,
                // and the click listener receives the nickname with type 0. Other messages use the
                // peer's username with type 1.
                CoverFetcher.loadAuthorAvatar(holder.avatarView,
                        act.myNickname, act.myUid, act.myUsername);
                String selfName = act.myNickname;
                holder.avatarView.setOnClickListener(new UserProfileClickListener(
                        this, selfName, 0));
            } else {
                CoverFetcher.loadAuthorAvatar(holder.avatarView,
                        act.peerUsername, act.myUsername);
                String peer = act.peerUsername;
                holder.avatarView.setOnClickListener(new UserProfileClickListener(
                        this, peer, 1));
            }
        }
    }
}
