/*
 * Row holder whose constructor assigns none of the view fields. They stay null until code outside
 * this class sets them.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.CircleImageView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView titleText;
    public TextView subtitleText;
    public TextView footerText;
    public CircleImageView avatar;

    public ItemViewHolder(View view) {
        super(view);
    }
}
