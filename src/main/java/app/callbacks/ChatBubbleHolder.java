/*
 * Holds the text, avatar and picture views of one chat bubble row, looked up by id once in the
 * constructor so a RecyclerView adapter can reuse them when binding.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ViewIds;

/** 气泡容器，内含文字、头像与（若有）插图。 */
public final class ChatBubbleHolder extends RecyclerView.ViewHolder {
    public final TextView bubbleText;
    public final ImageView avatarView, bubbleImage;
    public ChatBubbleHolder(View v) { super(v);
        bubbleText = v.findViewById(ViewIds.tv_bubble);
        avatarView = v.findViewById(ViewIds.iv_chat_avatar);
        bubbleImage = v.findViewById(ViewIds.iv_bubble_img); } }
