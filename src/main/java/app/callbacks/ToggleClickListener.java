/*
 * Click handler that calls setTabSelected(true) on the messages fragment for kind 0 and
 * setTabSelected(false) for any other kind.
 */
package app.callbacks;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final MessagesFragment controller;
    public final int kind;

    public ToggleClickListener(MessagesFragment messagesFragment, int kind) {
        this.kind = kind;
        this.controller = messagesFragment;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; the outcome depends only on kind.
        switch (this.kind) {
            case 0:
                MessagesFragment messagesFragment = this.controller;
                messagesFragment.setTabSelected(true);
                return;
            default:
                MessagesFragment messagesFragment2 = this.controller;
                messagesFragment2.setTabSelected(false);
                return;
        }
    }
}
