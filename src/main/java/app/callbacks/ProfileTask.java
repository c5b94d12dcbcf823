/*
 * Runs one of four profile-page jobs by action code. Code 0 refreshes the adapter. Code 1 loads
 * the user's videos from the server and merges matching local drafts. Code 2 follows the user. Any
 * other code bans the user. Results that touch views are handed to the UI thread with
 * runOnUiThread.
 */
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

public final class ProfileTask implements Runnable { public final int action; public final ProfileActivity activity; public ProfileTask(ProfileActivity activity, int action) { this.action = action; this.activity = activity; } @Override public final void run() { ProfileActivity profileActivity = activity;
        switch (action) {
            case 0:
                profileActivity.adapter.notifyDataSetChanged();
                return;
            case 1:
                // Server videos are collected first, along with their urls in seenUrls, so drafts
                // can be deduplicated by url afterwards.
                ArrayList<VideoItem> videos = new ArrayList<>();
                HashSet seenUrls = new HashSet();
                try {
                    String serverUrl = AppUtils.getServerUrl(profileActivity);
                    // The username is URL-encoded as UTF-8 into the path, and both the connect and
                    // read timeouts are 5 seconds.
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            serverUrl + "/api/users/" + URLEncoder.encode(profileActivity.username, "UTF-8") + "/videos"
                    ).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // Any status other than 200 yields no server videos, but drafts are still
                    // merged below.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        // The \A delimiter makes next() return the whole body, and an empty body
                        // is read as "[]".
                        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                        String body = scanner.hasNext() ? scanner.next() : "[]";
                        scanner.close();
                        inputStream.close();
                        JSONArray array = new JSONArray(body);
                        int i = 0;
                        while (i < array.length()) {
                            JSONObject entry = array.getJSONObject(i);
                            String url = entry.optString("url", "");
                            // A url not starting with "http" is joined to the server url, with a
                            // slash added only when it lacks one. For example "v/1" and "/v/1"
                            // both become the server url plus "/v/1".
                            if (!url.startsWith("http")) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(serverUrl);
                                sb.append(url.startsWith("/") ? "" : "/");
                                sb.append(url);
                                url = sb.toString();
                            }
                            String coverUrl = entry.optString("cover", "");
                            // An empty cover stays empty instead of becoming a bare server url.
                            if (coverUrl.isEmpty()) {
                                coverUrl = "";
                            } else if (!coverUrl.startsWith("http")) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(serverUrl);
                                sb.append(coverUrl.startsWith("/") ? "" : "/");
                                sb.append(coverUrl);
                                coverUrl = sb.toString();
                            }
                            VideoItem videoItem = new VideoItem(
                                    entry.optString("id", ""),
                                    url, coverUrl,
                                    entry.optString("desc", ""),
                                    entry.optString("author", "")
                            );
                            videoItem.avatar = entry.optString("avatar", "");
                            videoItem.nickname = entry.optString("nickname", "");
                            videoItem.songName = entry.optString("songName", "");
                            videoItem.likes = entry.optInt("likes", 0);
                            videos.add(videoItem);
                            seenUrls.add(url);
                            i++;
                        }
                    }
                    connection.disconnect();
                } catch (Exception ignored) {
                }
                // Appends, after the server videos, only drafts whose author equals this profile's
                // username and whose url the server did not return.
                for (VideoItem item : AppUtils.loadDraftVideos(profileActivity)) {
                    if (profileActivity.username.equals(item.author) && !seenUrls.contains(item.url)) {
                        videos.add(item);
                    }
                }
                // The combined list goes to the UI thread through a_2 with code 28.
                profileActivity.runOnUiThread(new a_2(28, profileActivity, videos));
                return;
            case 2:
                final String token = AppUtils.getToken(profileActivity);
                // Follows using the stored token and reports back through ProfileCallbacks with
                // code 3.
                AppUtils.followUser(profileActivity, profileActivity.username, token, new ProfileCallbacks(profileActivity, 3));
                return;
            default:
                // Calls ReviewApi.ban and posts the returned message through a_2 with code 29.
                String message = ReviewApi.ban(profileActivity, profileActivity.username);
                profileActivity.runOnUiThread(new a_2(29, profileActivity, message));
        }
    }
}
