/*
 * Handles clicks on the two buttons of a LandelorDialog. Kind 0 uses the listener stored in the
 * builder's positiveStyle; any other kind uses the one in negativeStyle. A listener that is set
 * receives the dialog through onLoginRequired and is not followed by a dismiss here. With no
 * listener, the dialog closes itself with its animation.
 */
package app.callbacks;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    // 0 handles the positive button, anything else the negative one.
    public final int kind;
    public final DialogBuilder builder;
    public final LandelorDialog dialog;

    public ClickDispatcher(DialogBuilder dialogBuilder, LandelorDialog landelorDialog, int kind) {
        this.kind = kind;
        this.builder = dialogBuilder;
        this.dialog = landelorDialog;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        LandelorDialog landelorDialog = this.dialog;
        DialogBuilder dialogBuilder = this.builder;
        switch (kind) {
            case 0:
                LoginListener positiveListener = dialogBuilder.positiveStyle;
                if (positiveListener != null) {
                    positiveListener.onLoginRequired(landelorDialog);
                    return;
                } else {
                    // With no listener set, the button only closes the dialog.
                    landelorDialog.animateDismiss();
                    return;
                }
            default:
                LoginListener negativeListener = dialogBuilder.negativeStyle;
                if (negativeListener != null) {
                    negativeListener.onLoginRequired(landelorDialog);
                    return;
                } else {
                    landelorDialog.animateDismiss();
                    return;
                }
        }
    }
}
