package androidx.work.impl;

import android.content.Context;
import android.widget.Toast;

import app.callbacks.LandelorDialog;
import app.landelor.support.AppUtils;

/**
 * Runnable holding a task of kind 1. run() casts the Object slots back to the types its constructor
 * took.
 */
public final class f_2 implements Runnable {
    // Selects which task run() performs
    public final int kind;

    public final Object target;
    public final Object primaryText;
    public final Object secondaryText;
    public final Object tertiaryText;
    public final String message;
    public final Object callback;
    public final boolean accepted;

    /**
     * Sets kind 1. This constructor takes its parameters in a different order from the fields, so
     * callers must match this signature.
     */
    public f_2(Context target, String message, boolean accepted, String primaryText, String secondaryText, String tertiaryText, LandelorDialog callback) {
        this.kind = 1;
        this.target = target;
        this.message = message;
        this.accepted = accepted;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object callback = this.callback;
        Object tertiaryText = this.tertiaryText;
        Object secondaryText = this.secondaryText;
        Object primaryText = this.primaryText;
        Object target = this.target;
        switch (kind) {
            // The casts below only succeed for slots filled by the Context constructor.
            default:
                Context context = (Context) target;
                String primary = (String) primaryText;
                String secondary = (String) secondaryText;
                String tertiary = (String) tertiaryText;
                LandelorDialog dialog = (LandelorDialog) callback;
                // The toast is shown whether or not accepted is set.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                if (accepted) {
                    // An empty primary skips saving the login. An empty secondary falls back to
                    // the stored username. Null strings here throw.
                    if (!primary.isEmpty()) {
                        AppUtils.saveLogin(context, primary,
                                secondary.isEmpty() ? AppUtils.getUsername(context) : secondary);
                    }
                    AppUtils.saveEmail(context, tertiary);
                    // The dialog may be null, and it is only dismissed when present.
                    if (dialog != null) {
                        dialog.animateDismiss();
                    }
                }
        }
    }
}
