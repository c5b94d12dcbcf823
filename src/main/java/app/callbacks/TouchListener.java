/*
 * Touch handler for two kinds of video row, chosen by mode, that turns a press on the right
 * quarter of the row's crop view into a delayed long-press action. ACTION_DOWN records the start
 * point, cancels earlier pending work and, if the press is in that zone, posts the holder's
 * runnable after 330 ms. Moving beyond the holder's touch slop cancels it. A move, up or cancel
 * while the holder's active state is set ends that state and consumes the event. Otherwise it
 * returns false, so the row keeps its normal click and scroll handling.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TouchListener implements View.OnTouchListener {
    public final int mode;
    public final RecyclerView.ViewHolder holder;

    public TouchListener(RecyclerView.ViewHolder holder, int mode) {
    this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

                    switch (mode) {
            // This branch matches the default branch, except that no long press starts while the
            // owner's comment sheet is open.
            case 0: {
                VideoFeedHolder feedHolder = (VideoFeedHolder) holder;
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    feedHolder.downX = event.getX();
                    feedHolder.downY = event.getY();
                    // Cancelling first means a new press never inherits a runnable left over from
                    // an earlier one.
                    feedHolder.cancelLongPress();
                    // A press in the right quarter of the item starts a delayed long press
                    boolean inRightZone = false;
                    if (!feedHolder.adapter.activity.commentSheetOpen) {
                        float x = event.getX();
                        float y = event.getY();
                        View target = feedHolder.cropView;
                        if (target != null) {
                            int width = target.getWidth();
                            int height = target.getHeight();
                            // The zone needs a measured view and a y inside its height. For a
                            // width of 400 it covers x from 300 to 400, inclusive.
                            if (width > 0 && height > 0 && y >= 0.0F && y <= height) {
                                float w = width;
                                inRightZone = x >= 0.75F * w && x <= w;
                            }
                        }
                    }
                    // Stored even when false, so the holder's flag always reflects the latest
                    // press.
                    feedHolder.inRightZone = inRightZone;
                    if (inRightZone) {
                        // The dragging flag marks the posted runnable as pending, so a move past
                        // the slop can cancel it.
                        feedHolder.dragging = true;
                        view.postDelayed(feedHolder.longPressRunnable, 330L);
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float slop = feedHolder.touchSlop;
                    // Distance is measured from the ACTION_DOWN point on each axis separately, and
                    // exceeding the slop on either axis counts as moved.
                    boolean moved = Math.abs(event.getX() - feedHolder.downX) > slop
                            || Math.abs(event.getY() - feedHolder.downY) > slop;
                    if (moved && feedHolder.dragging) {
                        feedHolder.cancelLongPress();
                    }
                    // Once pending is set, sliding ends it through hideBoost, and returning true
                    // consumes the move.
                    if (moved && feedHolder.pending) {
                        feedHolder.hideBoost();
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Lifting or cancelling always removes a runnable still waiting, so a quick
                    // tap never triggers it.
                    feedHolder.cancelLongPress();
                    if (feedHolder.pending) {
                        feedHolder.hideBoost();
                        return true;
                    }
                }
                return false;
            }
            default: {
                VideoItemHolder itemHolder = (VideoItemHolder) holder;
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    itemHolder.downX = event.getX();
                    itemHolder.downY = event.getY();
                    itemHolder.cancelBoost();
                    // A press in the right quarter of the item starts a delayed long press
                    float x = event.getX();
                    float y = event.getY();
                    // This branch runs the same right-quarter test against the holder's cropFrame.
                    View target = itemHolder.cropFrame;
                    boolean inRightZone = false;
                    if (target != null) {
                        int width = target.getWidth();
                        int height = target.getHeight();
                        if (width > 0 && height > 0 && y >= 0.0F && y <= height) {
                            float w = width;
                            inRightZone = x >= 0.75F * w && x <= w;
                        }
                    }
                    itemHolder.inRightZone = inRightZone;
                    if (inRightZone) {
                        // The boosting flag lets the move check below call cancelBoost for a press
                        // that slid away before the delay ran out.
                        itemHolder.boosting = true;
                        view.postDelayed(itemHolder.hideBoostTask, 330L);
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float slop = itemHolder.touchSlop;
                    boolean moved = Math.abs(event.getX() - itemHolder.downX) > slop
                            || Math.abs(event.getY() - itemHolder.downY) > slop;
                    if (moved && itemHolder.boosting) {
                        itemHolder.cancelBoost();
                    }
                    // boostActive plays the role that pending plays in the other branch: sliding
                    // or lifting calls endBoost and consumes the event.
                    if (moved && itemHolder.boostActive) {
                        itemHolder.endBoost();
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    itemHolder.cancelBoost();
                    if (itemHolder.boostActive) {
                        itemHolder.endBoost();
                        return true;
                    }
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }
        }
    }
}
