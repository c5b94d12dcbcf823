/*
 * Loads a user's followers and shows them in two steps, chosen by mode. Mode 0 performs the HTTP
 * request, parses the JSON into AccountInfo rows, stores them on the activity, then posts a mode 1
 * instance through runOnUiThread. Any other mode refreshes the adapter and the empty view. Mode 0
 * stores a list on every path, including an empty one when the request, decryption or parsing
 * fails, so the UI step follows each load.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.FollowersActivity;
import com.ralvetix.landelor.util.Crypto;
import com.ralvetix.landelor.util.ServerApi;

import app.landelor.support.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FollowersLoader implements Runnable {
    public final FollowersActivity activity;
    /**
     * 0 runs the network load; any other value runs the UI refresh step.
     */
    public final int mode;

    public FollowersLoader(FollowersActivity followersActivity, int mode) {
        this.mode = mode;
        this.activity = followersActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FollowersActivity followersActivity = this.activity;
                followersActivity.getClass();
                ArrayList followers = new ArrayList();
                HttpURLConnection connection = null;
                try {
                    // The token is appended as a query parameter only when it is non-null and
                    // non-empty. The username is URL-encoded as UTF-8 so that a name with spaces
                    // or slashes stays a single path segment.
                    String token = AppUtils.getToken(followersActivity);
                    String url = AppUtils.getServerUrl(followersActivity) + "/api/users/" + URLEncoder.encode(followersActivity.username, "UTF-8") + "/followers" + (token != null && !token.isEmpty() ? "?token=" + ServerApi.enc(token) : "");
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("X-Enc", "1");
                    int responseCode = connection.getResponseCode();
                    // A response other than 200 is never read and produces an empty list, with the
                    // same 5000 ms connect and read limits as a failure.
                    if (responseCode == 200) {
                        String body = Crypto.readAndDecrypt(connection, responseCode);
                        // A null body becomes an empty JSON object. It has no ok key, so
                        // optBoolean returns false and the list stays empty.
                        if (body == null) {
                            body = "{}";
                        }
                        JSONObject json = new JSONObject(body);
                        if (json.optBoolean("ok", false)) {
                            JSONArray followerArray = json.optJSONArray("followers");
                            if (followerArray != null) {
                                for (int i = 0; i < followerArray.length(); i++) {
                                    JSONObject follower = followerArray.getJSONObject(i);
                                    // Maps username to title, nickname to subtitle, avatar to
                                    // imageUrl, is_following to selected and follows_me to
                                    // enabled. Missing keys fall back to empty strings and false.
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.title = "";
                                    accountInfo.subtitle = "";
                                    accountInfo.imageUrl = "";
                                    accountInfo.selected = false;
                                    accountInfo.enabled = false;
                                    accountInfo.title = follower.optString("username", "");
                                    accountInfo.subtitle = follower.optString("nickname", "");
                                    accountInfo.imageUrl = follower.optString("avatar", "");
                                    accountInfo.selected = follower.optBoolean("is_following", false);
                                    accountInfo.enabled = follower.optBoolean("follows_me", false);
                                    followers.add(accountInfo);
                                }
                            }
                        }
                    }
                } catch (Exception unused) {
                } finally {
                    // Runs on every path, including after a swallowed exception, so the connection
                    // is released even when parsing fails.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The list is assigned before the UI step is posted, so that step sees the new
                // data.
                followersActivity.followers = followers;
                followersActivity.runOnUiThread(new FollowersLoader(followersActivity, 1));
                return;
            default:
                FollowersActivity followersActivity2 = this.activity;
                // Runs on the UI thread via the runOnUiThread call in mode 0, after followers has
                // been replaced.
                followersActivity2.followersAdapter.notifyDataSetChanged();
                boolean isEmpty = followersActivity2.followers.isEmpty();
                int visibility = View.VISIBLE;
                if (!isEmpty) {
                    // The empty view shows only when there are no followers.
                    visibility = View.GONE;
                }
                followersActivity2.emptyView.setVisibility(visibility);
                return;
        }
    }
}
