package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Row view holder; the adapter fills in the view references. */
public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * All fields stay null until the adapter assigns them; nothing is looked up here.
     */
    public View container;
    public ImageView thumbnail, badge, avatar;
    public TextView titleView, subtitleView, timeView, countView;

    public ItemViewHolder2(View v) {
        super(v);
    }
}
