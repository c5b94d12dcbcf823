/*
 * Holds one feed row's avatar, text, thumbnail and badge views; the constructor only passes the
 * root view to the base class and leaves every field null.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

public final class FeedItemViewHolder2 extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public TextView titleView;
    public TextView subtitleView;
    public TextView timeView;
    public TextView countView;
    public TextView labelView;
    public TextView gradeView;
    public ImageView thumbnail;
    public ImageView badge;
    public FeedItemViewHolder2(View itemView) {
        super(itemView);
    }

}
