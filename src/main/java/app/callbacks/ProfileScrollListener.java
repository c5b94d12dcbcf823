/*
 * Scroll listener that, on every scroll event in either direction, asks ProfileActivity to preload
 * covers for the visible rows of its items list.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.ProfileActivity;

public final class ProfileScrollListener extends RecyclerView.OnScrollListener {
    public final ProfileActivity activity;

    public ProfileScrollListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        ProfileActivity.preloadVisibleCovers(recyclerView, this.activity.items);
    }
}
