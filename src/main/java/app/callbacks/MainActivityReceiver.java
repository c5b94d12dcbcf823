/*
 * Broadcast receiver tied to one MainActivity. It calls startLoading on every broadcast it
 * receives and ignores the intent's contents.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvetix.landelor.ui.MainActivity;

public final class MainActivityReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public MainActivityReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.startLoading();
    }
}
