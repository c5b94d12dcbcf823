/*
 * Click handler for a review list row. Each click starts a new background thread, passing the
 * activity, the row's item and a flag that is true for kind 0 and false for every other kind.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.ReviewApi;

public final class ReviewClickListener implements View.OnClickListener {
    public final ReviewAdapter adapter;
    public final ReviewApi.Item item;
    public final int kind;

    /**
     * The view holder argument is accepted but never stored or used.
     */
    public ReviewClickListener(ReviewAdapter adapter, ReviewApi.Item item, RecyclerView.ViewHolder viewHolder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ReviewActivity reviewActivity = this.adapter.activity;
                reviewActivity.getClass();
                // A new Thread is started on every click, so repeated taps start one thread each
                // with the same item.
                new Thread(new androidx.work.impl.b(reviewActivity, this.item, true, 5)).start();
                return;
            default:
                ReviewActivity reviewActivity2 = this.adapter.activity;
                reviewActivity2.getClass();
                new Thread(new androidx.work.impl.b(reviewActivity2, this.item, false, 5)).start();
                return;
        }
    }
}
