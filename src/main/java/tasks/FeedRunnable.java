package tasks;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import app.callbacks.FeedScrollListener2;
import app.callbacks.MessagesFragment;
import app.callbacks.VideoFeedHolder;
import app.callbacks.VideoItemHolder;
import com.ralvetix.landelor.ui.ReviewVideoActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

/**
 * Posted work of the feed screens; kind picks the job and what target is:
 * 4 VideoFeedHolder / 8 VideoItemHolder: the long press has lasted 330 ms, so the 2x boost starts.
 * 5 MessagesFragment: reloads the lists and polls again in 5 s while polling is on.
 * 6 ReviewVideoActivity: moves the seek bar and time text with playback, every 200 ms.
 * 7 VideoFeedActivity: attaches the feed list's adapter, snapping and scroll listener, then plays the
 *   centred item.
 */
public final class FeedRunnable implements Runnable {
    /** Playback speed while the long press lasts. */
    private static final float BOOST_SPEED = 2f;

    public final Object target;
    public final int kind;

    public FeedRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                VideoFeedHolder h = (VideoFeedHolder) target;
                // A drag or release in the meantime cleared the pending press.
                if (!h.dragging) return;
                h.dragging = false;
                h.longPressed = true;
                h.pending = true;
                h.fallbackSpeed = h.speed;
                h.speed = BOOST_SPEED;
                h.applySpeed();
                h.animator = showBoost(h.boostTip, h.boostIcon);
                return;
            }
            case 5: {
                MessagesFragment fragment = (MessagesFragment) target;
                if (!fragment.polling) return;
                fragment.loadData(false);
                fragment.handler.postDelayed(this, 5000L);
                return;
            }
            case 6: {
                ReviewVideoActivity activity = (ReviewVideoActivity) target;
                int duration = activity.videoView.getDuration();
                // While the user drags the seek bar, the tick leaves it alone.
                if (!activity.seeking && duration > 0) {
                    int position = activity.videoView.getCurrentPosition();
                    activity.seekBar.setProgress((int) ((long) position * activity.seekBar.getMax() / duration));
                    activity.timeText.setText(ReviewVideoActivity.formatTime(position) + " / "
                            + ReviewVideoActivity.formatTime(duration));
                }
                activity.handler.postDelayed(this, 200L);
                return;
            }
            case 7: {
                // Nothing else hands the list its adapter, pager snapping and scroll listener.
                VideoFeedActivity activity = (VideoFeedActivity) target;
                activity.snapHelper.attachToRecyclerView(activity.feedList);
                activity.feedList.setAdapter(activity.feedAdapter);
                activity.feedLoader = new FeedScrollListener2(activity);
                activity.feedList.addOnScrollListener(activity.feedLoader);
                activity.playCenteredItem();
                return;
            }
            case 8: {
                VideoItemHolder h = (VideoItemHolder) target;
                if (!h.boosting) return;
                h.boosting = false;
                h.touchPaused = true;
                h.boostActive = true;
                h.boostSpeed = h.speed;
                h.speed = BOOST_SPEED;
                h.applySpeed();
                h.animator = showBoost(h.boostTip, h.boostIcon);
                return;
            }
            default:
        }
    }

    /**
     * Grows and fades the tip in over 130 ms (the reverse of its hiding) and pulses the icon; the
     * returned pulse is cancelled when the boost ends.
     */
    private static ObjectAnimator showBoost(View tip, View icon) {
        if (tip != null) {
            tip.animate().cancel();
            tip.setAlpha(0f);
            tip.setScaleX(0.82f);
            tip.setScaleY(0.82f);
            tip.setVisibility(View.VISIBLE);
            tip.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(130L).start();
        }
        if (icon == null) return null;
        ObjectAnimator pulse = ObjectAnimator.ofFloat(icon, View.ALPHA, 1f, 0.35f);
        pulse.setDuration(450L);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.start();
        return pulse;
    }
}
