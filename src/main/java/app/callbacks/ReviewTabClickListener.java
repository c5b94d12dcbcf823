/*
 * Action codes 0 to 2 select the matching ReviewActivity tab. Any other code, including negatives,
 * closes the activity.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ReviewActivity;

public final class ReviewTabClickListener implements View.OnClickListener {
   public final int action;
   public final ReviewActivity activity;
   public ReviewTabClickListener(ReviewActivity activity, int action) { this.action = action; this.activity = activity; }
   @Override
   public void onClick(View view) {
      switch (action) {
         case 0: activity.selectTab(0); break;
         case 1: activity.selectTab(1); break;
         case 2: activity.selectTab(2); break;
         default: activity.finish(); break;
      }
   }
}
