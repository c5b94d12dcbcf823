/*
 * Click listener that closes a LandelorDialog through animateDismiss; the only constructor sets
 * enabled to true.
 */
package app.callbacks;

import android.view.View;

public final class ConditionalClickListener implements View.OnClickListener {
    public final LandelorDialog target;
    public final boolean enabled;

    public ConditionalClickListener(LandelorDialog target) {
        this.target = target;
        enabled = true;
    }

    @Override
    public final void onClick(View view) {
        LandelorDialog target = this.target;
        if (enabled) {
            target.animateDismiss();
        } else {
            target.getClass();
        }
    }
}
