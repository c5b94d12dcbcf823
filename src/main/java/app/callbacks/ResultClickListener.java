/*
 * Routes a click to the result screen's static handlers. Action 0 goes to onComposeClick, and any
 * other action goes to onBackButtonClick; both receive the activity and the clicked view.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ResultActivity;

public final class ResultClickListener implements View.OnClickListener {
    public final int action;
    public final ResultActivity activity;

    public ResultClickListener(ResultActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ResultActivity.onComposeClick(activity, view);
                break;
            default:
                ResultActivity.onBackButtonClick(activity, view);
                break;
        }
    }
}
