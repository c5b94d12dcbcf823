package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LocalChartAdapter;
import com.ralvetix.landelor.util.ReviewApi;

/**
 * The field named activity holds the adapter, and the click goes to the adapter's activity. Mode 0
 * calls submitReview with true, any other mode with false.
 */
public final class ReviewItemClickListener2 implements View.OnClickListener {
    public final int mode;
    public final LocalChartAdapter activity;
    public final ReviewApi.Item item;
    public final FeedItemViewHolder2 callback;

    public ReviewItemClickListener2(LocalChartAdapter activity, ReviewApi.Item item, FeedItemViewHolder2 callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        LocalChartAdapter a = activity;
        switch (mode) {
            case 0:
                LocalChartActivity.submitReview(a.activity, item, true, callback);
                break;
            default:
                LocalChartActivity.submitReview(a.activity, item, false, callback);
                break;
        }
    }
}
