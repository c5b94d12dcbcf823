/*
 * Bare holder around an item view; the adapter finds the child views at each bind.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ReviewProposalViewHolder extends RecyclerView.ViewHolder {
    public ReviewProposalViewHolder(View view) {
        super(view);
    }
}
