package app.callbacks;

import android.view.View;

/**
 * A long press that does nothing but consume the press, whatever the type.
 */
public final class CacheLongClickListener implements View.OnLongClickListener {
    public final int type;

    public CacheLongClickListener(int type) {
        this.type = type;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (this.type) {
            case 0: {
                break;
            }
            default: {
            }
        }
        // Returning true consumes the long press, so no click is fired after it.
        return true;
    }
}
