/*
 * Applies a network result to a ProfileActivity's views, so it must run on the UI thread. Mode 0
 * handles the response to a follow toggle; any other mode fills in a loaded profile. A failure in
 * mode 0 shows a toast, while a failure in the other mode changes nothing. The avatar and
 * background images are fetched on new threads by BitmapLoader2.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ProfileActivity;

import org.json.JSONObject;

public final class ProfileResultTask implements Runnable {
    public final ProfileActivity activity;
    public final boolean success;
    public final JSONObject response;
    public final int mode;

    public ProfileResultTask(ProfileActivity activity, boolean success, JSONObject response, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.success = success;
        this.response = response;
    }

    @Override
    public void run() {
        int mode = this.mode;
        JSONObject response = this.response;
        boolean success = this.success;
        ProfileActivity profileActivity = this.activity;

        switch (mode) {
            case 0:
                profileActivity.getClass();
                if (success && response != null) {
                    // A response without "following" flips the current state; for example, false
                    // becomes true.
                    profileActivity.isFollowed = response.optBoolean("following", !profileActivity.isFollowed);
                    // A value of -1 marks a missing count, so the followers text is left
                    // unchanged.
                    int followers = response.optInt("followers", -1);
                    profileActivity.updateFollowButton();
                    if (followers >= 0) {
                        profileActivity.followersText.setText("粉丝 " + followers);
                    }
                } else {
                    Toast.makeText(profileActivity, "操作失败", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                profileActivity.getClass();
                if (!success || response == null) {
                    return;
                }

                String nick = response.optString("nickname", "");
                String name = response.optString("name", "");
                // The display name falls back from nickname to name to the stored username; for
                // example, an empty nickname with name "x" shows "x".
                if (nick.isEmpty()) {
                    nick = name.isEmpty() ? profileActivity.username : name;
                }
                profileActivity.pendingText = nick;
                profileActivity.nameText.setText(nick);

                String bio = response.optString("bio", "");
                // An empty bio hides the view, so a bio shown earlier does not stay visible.
                if (bio.isEmpty()) {
                    profileActivity.bioText.setVisibility(View.GONE);
                } else {
                    profileActivity.bioText.setVisibility(View.VISIBLE);
                    profileActivity.bioText.setText(bio);
                }

                profileActivity.likesText.setText("获赞 " + response.optInt("likes", 0));
                profileActivity.followersText.setText("粉丝 " + response.optInt("followers", 0));
                // This mode reads the key "is_following", not "following"; a missing key counts as
                // not followed.
                profileActivity.isFollowed = response.optBoolean("is_following", false);
                // The follow button is refreshed only on other users' profiles.
                if (!profileActivity.isSelf) {
                    profileActivity.updateFollowButton();
                }

                String avatarUrl = profileActivity.toAbsoluteUrl(response.optString("avatar", ""));
                // An empty resolved URL skips the download.
                if (!avatarUrl.isEmpty()) {
                    ImageView iv = profileActivity.avatarImage;
                    new Thread(new BitmapLoader2(profileActivity, avatarUrl, 200, iv, 0)).start();
                }

                String bgUrl = profileActivity.toAbsoluteUrl(response.optString("background", ""));
                if (!bgUrl.isEmpty()) {
                    ImageView iv = profileActivity.backgroundImage;
                    new Thread(new BitmapLoader2(profileActivity, bgUrl, 600, iv, 0)).start();
                }
                return;
        }
    }
}
