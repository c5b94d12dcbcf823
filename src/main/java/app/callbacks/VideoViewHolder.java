/*
 * Row holder whose constructor leaves its fields unset; FollowToggleTask passes its time view to
 * the followers follow button binding.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView name, lastMessage, time;
        public CircleImageView avatar;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
