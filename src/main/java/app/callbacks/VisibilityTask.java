/*
 * Hides one part of a video item holder: code 0 hides its cover, and any other code hides its
 * boost tip.
 */
package app.callbacks;

import android.view.View;

public final class VisibilityTask implements Runnable { public final int action; public final VideoItemHolder target; public VisibilityTask(int action, VideoItemHolder target) { this.action = action; this.target = target; } @Override public final void run() { int action = this.action; switch (action) {
            case 0:
                target.cover.setVisibility(View.GONE);
                break;
            default:
                target.boostTip.setVisibility(View.GONE);
        }
    }
}
