package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

/**
 * Account row of the search screen: avatar, username, nickname, bio line and follow button
 * (avatarView holds the follow button). SearchResultAdapter fills the views after construction.
 */
public final class GridViewHolder2 extends RecyclerView.ViewHolder {
    public CircleImageView coverView;
    public TextView titleView;
    public TextView authorView;
    public TextView likesView;
    public TextView avatarView;

    public GridViewHolder2(View itemView) {
        super(itemView);
    }
}
