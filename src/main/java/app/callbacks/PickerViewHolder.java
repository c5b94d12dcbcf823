/*
 * Holds a single image slot that ImagePickerAdapter fills after inflating the cell.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class PickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PickerViewHolder(View itemView) {
            super(itemView);
        }
    }
