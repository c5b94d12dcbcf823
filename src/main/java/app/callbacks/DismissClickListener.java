/*
 * Click listener that dismisses the dialog it was built with. Action 0, action 1 and every other
 * value all call dismiss(), so the action value does not change the outcome.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Dialog dialog = this.dialog;
        switch (action) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            default: {
                dialog.dismiss();
            }
        }
    }
}
