package androidx.constraintlayout.core.state;

import app.callbacks.LandelorDialog;
import app.callbacks.LoginListener;

/** Dialog button; kind 14 is a plain "取消" that closes the dialog. */
public final class b implements LoginListener {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onLoginRequired(LandelorDialog holder) {
        holder.animateDismiss();
    }
}
