/*
 * Holds five public view slots that stay null until whoever creates the holder assigns them. The
 * constructor only passes itemView to the base class.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

// 网格卡片 ViewHolder：封面、标题、作者、点赞数、头像。
public final class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public CircleImageView avatar;
        public TextView title, author;
        public TextView likes;

        public GridViewHolder(View itemView) {
            super(itemView);
        }
    }
