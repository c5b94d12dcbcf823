/*
 * On every scroll step, asks ProfileFragment to preload covers for the visible rows. It reads the
 * fragment's current items list each time, so it follows list changes.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public final class FeedScrollListener extends RecyclerView.OnScrollListener {
    public final ProfileFragment fragment;

    public FeedScrollListener(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        ProfileFragment.preloadVisibleCovers(recyclerView, this.fragment.items);
    }
}
