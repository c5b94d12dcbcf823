/*
 * Handles clicks for SearchActivity: action 0 closes it, and any other action selects the "video"
 * or "account" tab by checking whether the clicked view is the same object as videoTab or
 * accountTab.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.SearchActivity;

public final class SearchTabClickListener implements View.OnClickListener {
    public final int action;
    public final SearchActivity activity;

    public SearchTabClickListener(SearchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SearchActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                activity.finish();
                break;
            }
            default:
                // A view that is neither tab is ignored.
                if (v == activity.videoTab) {
                    activity.selectTab("video");
                } else if (v == activity.accountTab) {
                    activity.selectTab("account");
                }
        }
    }
}
