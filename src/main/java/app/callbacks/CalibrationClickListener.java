/*
 * Routes clicks to one of two static handlers on CalibrationActivity. The choice is fixed at
 * construction: action 0 goes to the primary handler, and any other value goes to the secondary
 * one.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.CalibrationActivity;

public final class CalibrationClickListener implements View.OnClickListener {
    public final int action;
    public final CalibrationActivity activity;

    public CalibrationClickListener(CalibrationActivity calibrationActivity, int action) {
        this.action = action;
        this.activity = calibrationActivity;
    }

    public final void onClick(View view) {
        int action = this.action;
        CalibrationActivity calibrationActivity = this.activity;
        switch (action) {
            case 0:
                CalibrationActivity.onPrimaryButtonClick(calibrationActivity, view);
                return;
            default:
                CalibrationActivity.onSecondaryButtonClick(calibrationActivity, view);
                return;
        }
    }
}
