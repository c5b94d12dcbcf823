/*
 * Fields start null after construction and must all be assigned before binding. This holder
 * mirrors CommentHolder, but its like-count field is likeCountView, the name CommentAdapter2 uses.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

/**
 * Row holder of MainActivity's comment list; CommentAdapter2 fills the views after construction.
 */
public final class CommentViewHolder extends RecyclerView.ViewHolder {
    public TextView avatarLabel;
    public CircleImageView avatarImage;
    public TextView userText;
    public TextView contentText;
    public TextView timeText;
    public TextView replyText;
    public TextView likeCountView;
    public ImageView likeIcon;
    public LinearLayout likeButton;

    public CommentViewHolder(View itemView) {
        super(itemView);
    }
}
