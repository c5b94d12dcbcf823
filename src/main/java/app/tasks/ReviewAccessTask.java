package app.tasks;

import android.view.View;

import com.ralvetix.landelor.ui.LocalChartActivity;

/**
 * UI step after the reviewer check of the local chart screen: the review tab shows only for
 * reviewers.
 */
public final class ReviewAccessTask implements Runnable {
    public final LocalChartActivity activity;
    public final boolean allowed;
    public final int kind;

    public ReviewAccessTask(LocalChartActivity activity, boolean allowed, int kind) {
        this.activity = activity;
        this.allowed = allowed;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.tabReview.setVisibility(allowed ? View.VISIBLE : View.GONE);
    }
}
