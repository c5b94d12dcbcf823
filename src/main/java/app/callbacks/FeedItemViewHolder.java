/*
 * RecyclerView view holder for one feed row that looks up its avatar, name, action, time, badge
 * and cover views once at construction, so binding code can reuse the fields instead of calling
 * findViewById again.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ViewIds;

import com.ralvetix.landelor.ui.CircleImageView;

public final class FeedItemViewHolder extends RecyclerView.ViewHolder {
    public final CircleImageView avatarView;
    public final TextView nameView;
    public final TextView actionView;
    public final TextView timeView;
    public final TextView badgeView;
    public final ImageView coverView;

    /**
     * Each lookup uses an id from ViewIds, and any id missing from the inflated layout leaves its
     * field null.
     */
    public FeedItemViewHolder(View view) {
        super(view);
        avatarView = view.findViewById(ViewIds.iv_avatar);
        nameView = view.findViewById(ViewIds.tv_name);
        actionView = view.findViewById(ViewIds.tv_action);
        timeView = view.findViewById(ViewIds.tv_time);
        badgeView = view.findViewById(ViewIds.tv_badge);
        coverView = view.findViewById(ViewIds.iv_cover);
    }
}
