package androidx.core.content.res;

import android.widget.TextView;

import java.util.ArrayList;

import app.callbacks.AuthDialogs;
import app.callbacks.BitmapLoader2;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.ReviewApi;

/**
 * kind 3 (send-code button, seconds left): one second of the countdown has passed.
 * kind 5 (ReviewActivity, tab index), worker: loads the items waiting for review and hands charts
 * and videos to the screen.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final int c;

    public a_2(Object target, int c, int kind) {
        this.kind = kind;
        this.target = target;
        this.c = c;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            AuthDialogs.updateCountdown((TextView) target, c - 1);
            return;
        }
        ReviewActivity activity = (ReviewActivity) target;
        ArrayList<ReviewApi.Item> charts = new ArrayList<>();
        ArrayList<ReviewApi.Item> videos = new ArrayList<>();
        for (ReviewApi.Item item : ReviewApi.pending(activity)) {
            (item.video ? videos : charts).add(item);
        }
        activity.runOnUiThread(new BitmapLoader2(activity, charts, videos, c));
    }
}
