/*
 * Plain field holder: the constructor only passes the row view up, so all seven view fields stay
 * null until the adapter sets them.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Row of the online chart list (item_online_chart); LocalChartAdapter fills the fields. */
public final class OnlineChartViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageView placeholder;
    public TextView difficultyView;
    public TextView nameView;
    public TextView artistView;
    public TextView charterView;
    public TextView badgeView;

    public OnlineChartViewHolder(View itemView) {
        super(itemView);
    }
}
