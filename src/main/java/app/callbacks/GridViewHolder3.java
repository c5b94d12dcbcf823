/*
 * View holder for one grid tile of a video feed. The constructor sets none of its fields;
 * ProfileFeedAdapter fills them right after creating it, before any bind.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

public final class GridViewHolder3 extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView title;
        public TextView author;
        public TextView likes;
        public ImageView cover;

        public GridViewHolder3(View itemView) {
            super(itemView);
        }
    }
