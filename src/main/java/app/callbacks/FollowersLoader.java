package app.callbacks;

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

/**
 * Mode 0 fetches the followers on a background thread and then posts mode 1 to the UI thread. Mode
 * 1 refreshes the adapter and the empty view.
 */
public final class FollowersLoader implements Runnable {
    public final FollowersActivity activity;
    public final int mode;

    public FollowersLoader(FollowersActivity followersActivity, int i) {
        this.mode = i;
        this.activity = followersActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FollowersActivity followersActivity = this.activity;
                followersActivity.getClass();
                ArrayList arrayList = new ArrayList();
                HttpURLConnection httpURLConnection = null;
                try {
                    String token = AppUtils.getToken(followersActivity);
                    // The username is URL-encoded as UTF-8 so spaces and non-ASCII characters
                    // survive in the path. The token is appended only when it is non-null and
                    // non-empty.
                    String str = AppUtils.getServerUrl(followersActivity) + "/api/users/" + URLEncoder.encode(followersActivity.username, "UTF-8") + "/followers" + (token != null && !token.isEmpty() ? "?token=" + ServerApi.enc(token) : "");
                    httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setRequestProperty("X-Enc", "1");
                    int responseCode = httpURLConnection.getResponseCode();
                    // Any status other than 200 leaves the list empty.
                    if (responseCode == 200) {
                        // The body is read through Crypto.readAndDecrypt, which goes with the
                        // X-Enc request header above.
                        String readAndDecrypt = Crypto.readAndDecrypt(httpURLConnection, responseCode);
                        httpURLConnection.disconnect();
                        if (readAndDecrypt == null) {
                            // A null body becomes "{}". It parses but has no "ok", so the result
                            // is an empty list.
                            readAndDecrypt = "{}";
                        }
                        JSONObject jSONObject = new JSONObject(readAndDecrypt);
                        // Entries are read only when "ok" is true. A missing "followers" array
                        // also gives an empty list.
                        if (jSONObject.optBoolean("ok", false)) {
                            JSONArray optJSONArray = jSONObject.optJSONArray("followers");
                            if (optJSONArray != null) {
                                for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                                    // Any exception here is swallowed below. Followers added
                                    // before the failure are kept, so a partial list can be shown.
                                    JSONObject jSONObject2 = optJSONArray.getJSONObject(i2);
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.title = "";
                                    accountInfo.subtitle = "";
                                    accountInfo.imageUrl = "";
                                    accountInfo.selected = false;
                                    accountInfo.enabled = false;
                                    // Missing fields fall back to empty strings and false.
                                    accountInfo.title = jSONObject2.optString("username", "");
                                    accountInfo.subtitle = jSONObject2.optString("nickname", "");
                                    accountInfo.imageUrl = jSONObject2.optString("avatar", "");
                                    accountInfo.selected = jSONObject2.optBoolean("is_following", false);
                                    accountInfo.enabled = jSONObject2.optBoolean("follows_me", false);
                                    arrayList.add(accountInfo);
                                }
                            }
                        }
                    }
                } catch (Exception unused) {
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                // The list is replaced even after a failure, so the UI pass always runs.
                followersActivity.followers = arrayList;
                followersActivity.runOnUiThread(new FollowersLoader(followersActivity, 1));
                return;
            default:
                FollowersActivity followersActivity2 = this.activity;
                followersActivity2.followersAdapter.notifyDataSetChanged();
                boolean isEmpty = followersActivity2.followers.isEmpty();
                int i3 = 0;
                if (!isEmpty) {
                    // 0 is View.VISIBLE and 8 is View.GONE, so the empty view shows only when
                    // there are no followers.
                    i3 = 8;
                }
                followersActivity2.emptyView.setVisibility(i3);
                return;
        }
    }
}
