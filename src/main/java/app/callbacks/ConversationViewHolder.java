/*
 * Holds the views of one conversation list row: avatar, name, last message preview, time and
 * unread dot. Each view is looked up once in the constructor, so binding a recycled row reuses
 * these references instead of searching the layout again.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ViewIds;

import com.ralvetix.landelor.ui.CircleImageView;

public final class ConversationViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView avatar;
        public final TextView name;
        public final TextView lastMessage;
        public final TextView time;
        public final View unreadDot;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(ViewIds.iv_avatar);
            name = (TextView) itemView.findViewById(ViewIds.tv_name);
            lastMessage = (TextView) itemView.findViewById(ViewIds.tv_last);
            time = (TextView) itemView.findViewById(ViewIds.tv_time);
            unreadDot = itemView.findViewById(ViewIds.dot_unread);
        }
    }
