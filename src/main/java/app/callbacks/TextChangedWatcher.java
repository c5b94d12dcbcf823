/*
 * Collapses TextWatcher into one callback: subclasses implement only onTextUpdated, which gets the
 * full text as a String after each edit. The before and during hooks are final no-ops, so
 * subclasses cannot override them.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextChangedWatcher implements TextWatcher {

    public abstract void onTextUpdated(String text);

    @Override
    public final void afterTextChanged(Editable editable) {
        onTextUpdated(editable.toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
