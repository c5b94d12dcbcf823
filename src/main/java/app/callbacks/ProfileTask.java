package app.callbacks;

import androidx.constraintlayout.motion.widget.a_2;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.util.ReviewApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one profile step chosen by action. Case 1 does network I/O, so it must run off the UI
 * thread.
 */
public final class ProfileTask implements Runnable { public final int action; public final ProfileActivity activity; public ProfileTask(ProfileActivity activity, int action) { this.action = action; this.activity = activity; } @Override public final void run() { ProfileActivity profileActivity = activity;
        switch (action) {
            case 0:
                profileActivity.adapter.notifyDataSetChanged();
                return;
            case 1:
                ArrayList<VideoItem> arrayList = new ArrayList<>();
                HashSet hashSet = new HashSet();
                try {
                    String serverUrl = AppUtils.getServerUrl(profileActivity);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
                            serverUrl + "/api/users/" + URLEncoder.encode(profileActivity.username, "UTF-8") + "/videos"
                    ).openConnection();
                    // Both timeouts are 5 s, so a stalled server fails quickly and only drafts are
                    // shown.
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    // A non-200 response leaves the list empty, and a thrown exception is
                    // swallowed. In both cases local drafts are still merged below.
                    if (httpURLConnection.getResponseCode() == 200) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        // "\\A" makes the Scanner return the whole body as one token. An empty
                        // body parses as "[]".
                        Scanner useDelimiter = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                        String str = useDelimiter.hasNext() ? useDelimiter.next() : "[]";
                        useDelimiter.close();
                        inputStream.close();
                        JSONArray jSONArray = new JSONArray(str);
                        int i = 0;
                        while (i < jSONArray.length()) {
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            String optString = jSONObject.optString("url", "");
                            // Relative URLs are joined to the server URL, adding a slash if
                            // missing. Example: "v/1.mp4" becomes serverUrl + "/v/1.mp4".
                            if (!optString.startsWith("http")) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(serverUrl);
                                sb.append(optString.startsWith("/") ? "" : "/");
                                sb.append(optString);
                                optString = sb.toString();
                            }
                            String optString2 = jSONObject.optString("cover", "");
                            // An empty cover stays empty instead of turning into the bare server
                            // URL.
                            if (optString2.isEmpty()) {
                                optString2 = "";
                            } else if (!optString2.startsWith("http")) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(serverUrl);
                                sb2.append(optString2.startsWith("/") ? "" : "/");
                                sb2.append(optString2);
                                optString2 = sb2.toString();
                            }
                            VideoItem videoItem = new VideoItem(
                                    jSONObject.optString("id", ""),
                                    optString, optString2,
                                    jSONObject.optString("desc", ""),
                                    jSONObject.optString("author", "")
                            );
                            videoItem.avatar = jSONObject.optString("avatar", "");
                            videoItem.nickname = jSONObject.optString("nickname", "");
                            videoItem.songName = jSONObject.optString("songName", "");
                            videoItem.likes = jSONObject.optInt("likes", 0);
                            arrayList.add(videoItem);
                            // The resolved URL is recorded so that a draft with the same URL is
                            // not listed twice.
                            hashSet.add(optString);
                            i++;
                        }
                    }
                    httpURLConnection.disconnect();
                } catch (Exception ignored) {
                }
                for (VideoItem item : AppUtils.loadDraftVideos(profileActivity)) {
                    // Only drafts whose author is this profile's user are added, after the server
                    // items.
                    if (profileActivity.username.equals(item.author) && !hashSet.contains(item.url)) {
                        arrayList.add(item);
                    }
                }
                profileActivity.runOnUiThread(new a_2(28, profileActivity, arrayList));
                return;
            case 2:
                final String token = AppUtils.getToken(profileActivity);
                // The stored token is passed along, and the result is reported through
                // ProfileCallbacks with action 3.
                AppUtils.followUser(profileActivity, profileActivity.username, token, new ProfileCallbacks(profileActivity, 3));
                return;
            default:
                String string = ReviewApi.ban(profileActivity, profileActivity.username);
                profileActivity.runOnUiThread(new a_2(29, profileActivity, string));
        }
    }
}
