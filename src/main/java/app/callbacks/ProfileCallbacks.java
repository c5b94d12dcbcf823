/*
 * Adapts a ProfileActivity to three callback interfaces, with kind choosing the branch. A JSON
 * result is passed to the UI thread as a ProfileResultTask, in mode 1 for kind 1 and mode 0
 * otherwise. For kind 2 the login callback dismisses the dialog, shows a short processing toast
 * and runs ProfileTask mode 3 on a new thread; other kinds open the login screen. Refresh starts
 * ProfileTask mode 1 on a new thread for every kind.
 */
package app.callbacks;

import android.content.Intent;
import android.widget.Toast;

import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.util.GridLoadMore;

import org.json.JSONObject;

public final class ProfileCallbacks implements JsonResultCallback, LoginListener, GridLoadMore.Loader {
    public final int kind;
    public final ProfileActivity profile;

    public ProfileCallbacks(ProfileActivity profile, int kind) {
        this.kind = kind;
        this.profile = profile;
    }

    @Override public void onResult(boolean ok, JSONObject r) {
        switch (kind) {
            case 1: {
                profile.runOnUiThread(new ProfileResultTask(profile, ok, r, 1));
                return;
            }
            default: {
                profile.runOnUiThread(new ProfileResultTask(profile, ok, r, 0));
            }
        }
    }

    @Override public void onLoginRequired(LandelorDialog loginDialog) {
        switch (kind) {
            case 2: {
                LandelorDialog dialog = loginDialog;
                dialog.animateDismiss();
                Toast.makeText(profile, "处理中…", Toast.LENGTH_SHORT).show();
                new Thread(new ProfileTask(profile, 3)).start();
                return;
            }
            default: {
                profile.startActivity(new Intent(profile, LoginActivity.class));
            }
        }
    }

    @Override public void refresh() {
        new Thread(new ProfileTask(profile, 1)).start();
    }
}
