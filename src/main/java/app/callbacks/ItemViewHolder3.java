/*
 * Bare RecyclerView holder that wraps a view and has no fields of its own.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder3 extends RecyclerView.ViewHolder {
    public ItemViewHolder3(View view) {
        super(view);
    }
}
