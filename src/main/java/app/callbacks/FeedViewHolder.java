/*
 * Holds a feed row's views. The constructor only keeps itemView, so the five view fields stay null
 * until the caller assigns them.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

public final class FeedViewHolder extends RecyclerView.ViewHolder {
	public ImageView thumbnail;
	public TextView title;

	public TextView subtitle;

	public TextView count;

	public CircleImageView avatar;

	public FeedViewHolder(View itemView) {
		super(itemView);
	}
}
