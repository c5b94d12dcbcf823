/*
 * Fields start null after construction, and the adapter must assign each one before the row is
 * bound. This holder mirrors CommentViewHolder, except that its like-count field is named
 * likeCountText.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

/**
 * Row holder of VideoFeedActivity's comment list; CommentAdapter fills the views after construction.
 */
public final class CommentHolder extends RecyclerView.ViewHolder {
    public TextView avatarLabel;
    public CircleImageView avatarImage;
    public TextView userText;
    public TextView contentText;
    public TextView timeText;
    public TextView replyText;
    public TextView likeCountText;
    public ImageView likeIcon;
    public LinearLayout likeButton;

    public CommentHolder(View itemView) {
        super(itemView);
    }
}
