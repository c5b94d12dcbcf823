/*
 * Preloads video covers while the search results scroll, but only when searchType is "video";
 * other types do nothing on scroll. It reads videosList and filteredItems on each call, so it
 * follows the latest filtering.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.SearchActivity;

public final class SearchScrollListener extends RecyclerView.OnScrollListener {
    public final SearchActivity activity;

    public SearchScrollListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        SearchActivity searchActivity = this.activity;
        if (searchActivity.searchType.equals("video")) {
            SearchActivity.preloadCovers(searchActivity.videosList, searchActivity.filteredItems);
        }
    }
}
