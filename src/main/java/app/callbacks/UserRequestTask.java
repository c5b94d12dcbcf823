/*
 * Runs one of several profile-screen jobs chosen by mode, with userId carrying a user id, an email
 * or a message depending on that mode. Modes 0 to 2 fetch the profile, liked videos or own videos
 * with a GET and hand the parsed result to the UI thread through BackgroundTask or ListRefresher;
 * mode 2 also merges the user's local draft videos. Mode 3 POSTs a bind-code request and reports
 * the outcome by posting a new instance in mode 4. Modes 0 to 3 do blocking network I/O, while
 * mode 4 must run on the UI thread.
 */
package app.callbacks;

import android.content.Context;
import android.widget.Toast;

import app.landelor.support.AppUtils;

import java.io.DataOutputStream;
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
 * Background requests for the profile screen: profile, liked videos, own videos and
 * the bind-email code; mode 4 shows the result message as a toast.
 */
 public final class UserRequestTask implements Runnable {
        /**
         * Holds the user id for modes 0 to 2, the email address for mode 3, and the toast text for
         * mode 4 or any higher mode.
         */
        public final String userId;

        public final int mode;

        public final ProfileFragment fragment;

        /**
         * Only stores its arguments; the work happens when run is called on whatever thread the
         * caller chose.
         */
        public UserRequestTask(ProfileFragment fragment, String userId, int mode) {
            this.mode = mode;
            this.fragment = fragment;
            this.userId = userId;
        }

        @Override // java.lang.Runnable
        public final void run() {
            switch (this.mode) {
                case 0:
                    String profileId = this.userId;
                    this.fragment.getClass();
                    // Any failure in this block, including malformed JSON and timeouts, is
                    // swallowed, and the user sees no error.
                    try {
                        String serverUrl = AppUtils.getServerUrl(this.fragment.requireContext());
                        // The id is URL-encoded so it stays one path segment, e.g. "a b" becomes
                        // "a+b".
                        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/api/users/" + URLEncoder.encode(profileId, "UTF-8") + "/profile").openConnection();
                        // Five-second connect and read timeouts; a timeout throws and ends in the
                        // silent catch.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        // Any status other than 200 posts nothing, so the profile views keep their
                        // previous contents.
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            // The \A delimiter makes Scanner return the whole stream as one token;
                            // an empty body becomes "{}" so parsing still succeeds with defaults.
                            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                            String body = scanner.hasNext() ? scanner.next() : "{}";
                            scanner.close();
                            inputStream.close();
                            JSONObject json = new JSONObject(body);
                            // Avatar and background paths are resolved against the server URL
                            // before going to the UI; the other fields default to empty strings.
                            String avatarUrl = ProfileFragment.resolveUrl(serverUrl, json.optString("avatar", ""));
                            String backgroundUrl = ProfileFragment.resolveUrl(serverUrl, json.optString("background", ""));
                            String nickname = json.optString("nickname", "");
                            String gender = json.optString("gender", "");
                            // getActivity is null once the fragment is detached, and in that case
                            // the result is dropped.
                            if (this.fragment.getActivity() != null) {
                                // BackgroundTask mode 5 receives the resolved URLs, the text
                                // fields and the full JSON for the UI thread.
                                this.fragment.getActivity().runOnUiThread(new BackgroundTask(this.fragment, avatarUrl, backgroundUrl, nickname, gender, json, 5));
                            }
                        }
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                    return;
                case 1:
                    String likesUserId = this.userId;
                    this.fragment.getClass();
                    // Unlike mode 0, this list is posted even when the request fails, so the liked
                    // list is refreshed to empty.
                    ArrayList likedVideos = new ArrayList();
                    try {
                        String serverUrl = AppUtils.getServerUrl(this.fragment.requireContext());
                        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/api/users/" + URLEncoder.encode(likesUserId, "UTF-8") + "/likes").openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                            // An empty body parses as an empty array.
                            String body = scanner.hasNext() ? scanner.next() : "[]";
                            scanner.close();
                            inputStream.close();
                            JSONArray items = new JSONArray(body);
                            for (int index = 0; index < items.length(); index++) {
                                JSONObject itemJson = items.getJSONObject(index);
                                String videoUrl = itemJson.optString("url", "");
                                // Relative URLs are joined to the server URL with exactly one
                                // slash: with server S, both "v/1.mp4" and "/v/1.mp4" give
                                // S/v/1.mp4. URLs starting with http are kept, and an empty url
                                // becomes S plus "/".
                                if (!videoUrl.startsWith("http")) {
                                    videoUrl = serverUrl + (videoUrl.startsWith("/") ? "" : "/") + videoUrl;
                                }
                                String coverUrl = itemJson.optString("cover", "");
                                // An empty cover stays empty instead of becoming the bare server
                                // URL, unlike the video url.
                                if (!coverUrl.isEmpty()) {
                                    if (!coverUrl.startsWith("http")) {
                                        coverUrl = serverUrl + (coverUrl.startsWith("/") ? "" : "/") + coverUrl;
                                    }
                                } else {
                                    coverUrl = "";
                                }
                                // Missing id, desc and author default to empty strings; likes
                                // defaults to 0 below.
                                VideoItem videoItem = new VideoItem(itemJson.optString("id", ""), videoUrl, coverUrl, itemJson.optString("desc", ""), itemJson.optString("author", ""));
                                videoItem.avatar = itemJson.optString("avatar", "");
                                videoItem.nickname = itemJson.optString("nickname", "");
                                videoItem.songName = itemJson.optString("songName", "");
                                videoItem.likes = itemJson.optInt("likes", 0);
                                likedVideos.add(videoItem);
                            }
                        }
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                    if (this.fragment.getActivity() != null) {
                        // ListRefresher mode 0 delivers the liked-videos list.
                        this.fragment.getActivity().runOnUiThread(new ListRefresher(this.fragment, likedVideos, 0));
                    }
                    return;
                case 2:
                    String videosUserId = this.userId;
                    this.fragment.getClass();
                    ArrayList ownVideos = new ArrayList();
                    // URLs already added, used to keep local drafts from duplicating server
                    // videos.
                    HashSet seenUrls = new HashSet();
                    try {
                        String serverUrl = AppUtils.getServerUrl(this.fragment.requireContext());
                        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/api/users/" + URLEncoder.encode(videosUserId, "UTF-8") + "/videos").openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                            String body = scanner.hasNext() ? scanner.next() : "[]";
                            scanner.close();
                            inputStream.close();
                            JSONArray items = new JSONArray(body);
                            for (int index = 0; index < items.length(); index++) {
                                JSONObject itemJson = items.getJSONObject(index);
                                String videoUrl = itemJson.optString("url", "");
                                if (!videoUrl.startsWith("http")) {
                                    videoUrl = serverUrl + (videoUrl.startsWith("/") ? "" : "/") + videoUrl;
                                }
                                String coverUrl = itemJson.optString("cover", "");
                                if (!coverUrl.isEmpty()) {
                                    if (!coverUrl.startsWith("http")) {
                                        coverUrl = serverUrl + (coverUrl.startsWith("/") ? "" : "/") + coverUrl;
                                    }
                                } else {
                                    coverUrl = "";
                                }
                                VideoItem videoItem = new VideoItem(itemJson.optString("id", ""), videoUrl, coverUrl, itemJson.optString("desc", ""), itemJson.optString("author", ""));
                                videoItem.avatar = itemJson.optString("avatar", "");
                                videoItem.nickname = itemJson.optString("nickname", "");
                                videoItem.songName = itemJson.optString("songName", "");
                                videoItem.likes = itemJson.optInt("likes", 0);
                                // Own videos also read comment and collect counts, which the
                                // liked-videos branch does not read.
                                videoItem.comments = itemJson.optInt("comments", 0);
                                videoItem.collected = itemJson.optInt("collected", 0);
                                // Mark the video as liked / favorited when this user appears in the lists
                                if (videosUserId != null && !videosUserId.isEmpty()) {
                                    // optJSONArray returns null when the key is missing or not an
                                    // array, and either case leaves likedByMe as constructed.
                                    JSONArray likedUsers = itemJson.optJSONArray("liked_users");
                                    if (likedUsers != null) {
                                        int likedIndex = 0;
                                        while (true) {
                                            if (likedIndex >= likedUsers.length()) {
                                                break;
                                            }
                                            // Entries compare as strings, so a numeric 42 in the
                                            // array matches the id "42"; the scan stops at the
                                            // first match.
                                            if (videosUserId.equals(likedUsers.optString(likedIndex, ""))) {
                                                videoItem.likedByMe = true;
                                                break;
                                            }
                                            likedIndex++;
                                        }
                                    }
                                    JSONArray favUsers = itemJson.optJSONArray("fav_users");
                                    if (favUsers != null) {
                                        int favIndex = 0;
                                        while (true) {
                                            if (favIndex >= favUsers.length()) {
                                                break;
                                            }
                                            if (videosUserId.equals(favUsers.optString(favIndex, ""))) {
                                                videoItem.favorited = true;
                                                break;
                                            }
                                            favIndex++;
                                        }
                                    }
                                }
                                // The url enters seenUrls only after it has been normalized, so
                                // drafts are matched against full URLs.
                                ownVideos.add(videoItem);
                                seenUrls.add(videoUrl);
                            }
                        }
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                    // Append this user's local videos that the server did not return
                    Context draftContext = this.fragment.getContext();
                    // The draft merge runs even when the server request failed, so local drafts
                    // still appear offline; a detached fragment ends the task here without posting
                    // anything.
                    if (draftContext == null) {
                        return;
                    }
                    for (VideoItem draft : AppUtils.loadDraftVideos(draftContext)) {
                        // A draft is added only when its author equals this user id and its url is
                        // not yet seen; adding it to seenUrls also drops any later draft with the
                        // same url.
                        if (videosUserId.equals(draft.author) && !seenUrls.contains(draft.url)) {
                            ownVideos.add(draft);
                            seenUrls.add(draft.url);
                        }
                    }
                    if (this.fragment.getActivity() != null) {
                        // ListRefresher mode 1 delivers the own-videos list.
                        this.fragment.getActivity().runOnUiThread(new ListRefresher(this.fragment, ownVideos, 1));
                        return;
                    }
                    return;
                case 3:
                    String email = this.userId;
                    this.fragment.getClass();
                    String resultMessage = "发送失败";
                    try {
                        String serverUrl = AppUtils.getServerUrl(this.fragment.requireContext());
                        // Bind-code request: a JSON POST with 30-second timeouts, longer than the
                        // GET modes use.
                        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl.concat("/api/email/send_code")).openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);
                        JSONObject request = new JSONObject();
                        request.put("email", email);
                        request.put("purpose", "bind");
                        DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                        dataOutputStream.writeBytes(request.toString());
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        int responseCode = connection.getResponseCode();
                        // Statuses outside 200..299 are read from the error stream, so the
                        // server's msg is shown for rejections too.
                        InputStream responseStream = (responseCode < 200 || responseCode >= 300) ? connection.getErrorStream() : connection.getInputStream();
                        Scanner scanner = new Scanner(responseStream, "UTF-8").useDelimiter("\\A");
                        String body = scanner.hasNext() ? scanner.next() : "{}";
                        scanner.close();
                        connection.disconnect();
                        // Parsing happens after disconnect because the body has already been read
                        // fully into a string.
                        JSONObject response = new JSONObject(body);
                        response.optBoolean("ok", false);
                        // A reply without a msg key yields the default failure text.
                        resultMessage = response.optString("msg", "发送失败");
                    } catch (Exception e) {
                        // The exception's own message, such as a timeout's, replaces the default;
                        // a null message keeps the default.
                        if (e.getMessage() != null) {
                            resultMessage = e.getMessage();
                        }
                    }
                    if (this.fragment.getActivity() != null) {
                        // The message travels in the userId slot of a mode 4 instance, which shows
                        // it on the UI thread.
                        this.fragment.getActivity().runOnUiThread(new UserRequestTask(this.fragment, resultMessage, 4));
                        return;
                    }
                    return;
                default:
                    String message = this.userId;
                    // Toast needs a thread with a Looper, which is why mode 3 posts this mode
                    // through runOnUiThread.
                    Toast.makeText(this.fragment.requireContext(), message, Toast.LENGTH_LONG).show();
                    return;
            }
        }
    }
