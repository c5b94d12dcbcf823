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
         * This holds a user id in modes 0 to 2, an email address in mode 3 and the message text in
         * mode 4.
         */
        public final String userId;

        public final int mode;

        public final ProfileFragment fragment;

        public UserRequestTask(ProfileFragment fragment, String userId, int mode) {
            this.mode = mode;
            this.fragment = fragment;
            this.userId = userId;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // Modes 0 to 3 do network I/O and must run off the main thread. Mode 4 shows a Toast
            // and must run on the UI thread, which is how mode 3 posts it.
            switch (this.mode) {
                case 0:
                    String profileId = this.userId;
                    this.fragment.getClass();
                    try {
                        String serverUrl = AppUtils.getServerUrl(this.fragment.requireContext());
                        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/api/users/" + URLEncoder.encode(profileId, "UTF-8") + "/profile").openConnection();
                        // A 5-second connect or read timeout throws and is swallowed below,
                        // leaving the screen unchanged.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        // A status other than 200 updates nothing.
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            // The "\\A" delimiter makes next() return the whole body as one token.
                            // An empty body gives no token, so "{}" is parsed instead.
                            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                            String body = scanner.hasNext() ? scanner.next() : "{}";
                            scanner.close();
                            inputStream.close();
                            JSONObject json = new JSONObject(body);
                            String avatarUrl = ProfileFragment.resolveUrl(serverUrl, json.optString("avatar", ""));
                            String backgroundUrl = ProfileFragment.resolveUrl(serverUrl, json.optString("background", ""));
                            String nickname = json.optString("nickname", "");
                            String gender = json.optString("gender", "");
                            // getActivity() is null once the fragment is detached, and the result
                            // is then dropped. requireContext() above throws in that state and
                            // lands in the catch.
                            if (this.fragment.getActivity() != null) {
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
                    // The list is created outside the try, so an empty list is still posted after
                    // any failure.
                    ArrayList likedVideos = new ArrayList();
                    try {
                        String serverUrl2 = AppUtils.getServerUrl(this.fragment.requireContext());
                        HttpURLConnection connection2 = (HttpURLConnection) new URL(serverUrl2 + "/api/users/" + URLEncoder.encode(likesUserId, "UTF-8") + "/likes").openConnection();
                        connection2.setConnectTimeout(5000);
                        connection2.setReadTimeout(5000);
                        if (connection2.getResponseCode() == 200) {
                            InputStream inputStream2 = connection2.getInputStream();
                            Scanner scanner2 = new Scanner(inputStream2, "UTF-8").useDelimiter("\\A");
                            String body2 = scanner2.hasNext() ? scanner2.next() : "[]";
                            scanner2.close();
                            inputStream2.close();
                            JSONArray items = new JSONArray(body2);
                            for (int index = 0; index < items.length(); index++) {
                                JSONObject itemJson = items.getJSONObject(index);
                                String videoUrl = itemJson.optString("url", "");
                                // Relative URLs are made absolute: "/v/a.mp4" and "v/a.mp4" both
                                // become serverUrl + "/v/a.mp4". An empty url becomes serverUrl +
                                // "/".
                                if (!videoUrl.startsWith("http")) {
                                    videoUrl = serverUrl2 + (videoUrl.startsWith("/") ? "" : "/") + videoUrl;
                                }
                                String coverUrl = itemJson.optString("cover", "");
                                // Unlike the video URL, an empty cover stays empty instead of
                                // becoming the bare server address.
                                if (!coverUrl.isEmpty()) {
                                    if (!coverUrl.startsWith("http")) {
                                        coverUrl = serverUrl2 + (coverUrl.startsWith("/") ? "" : "/") + coverUrl;
                                    }
                                } else {
                                    coverUrl = "";
                                }
                                VideoItem videoItem = new VideoItem(itemJson.optString("id", ""), videoUrl, coverUrl, itemJson.optString("desc", ""), itemJson.optString("author", ""));
                                videoItem.avatar = itemJson.optString("avatar", "");
                                videoItem.nickname = itemJson.optString("nickname", "");
                                videoItem.songName = itemJson.optString("songName", "");
                                videoItem.likes = itemJson.optInt("likes", 0);
                                likedVideos.add(videoItem);
                            }
                        }
                        connection2.disconnect();
                    } catch (Exception ignored2) {
                    }
                    if (this.fragment.getActivity() != null) {
                        this.fragment.getActivity().runOnUiThread(new ListRefresher(this.fragment, likedVideos, 0));
                    }
                    return;
                case 2:
                    String videosUserId = this.userId;
                    this.fragment.getClass();
                    ArrayList ownVideos = new ArrayList();
                    // Holds the absolute video URLs the server returned, so local drafts with the
                    // same URL are not listed twice.
                    HashSet seenUrls = new HashSet();
                    try {
                        String serverUrl3 = AppUtils.getServerUrl(this.fragment.requireContext());
                        HttpURLConnection connection3 = (HttpURLConnection) new URL(serverUrl3 + "/api/users/" + URLEncoder.encode(videosUserId, "UTF-8") + "/videos").openConnection();
                        connection3.setConnectTimeout(5000);
                        connection3.setReadTimeout(5000);
                        if (connection3.getResponseCode() == 200) {
                            InputStream inputStream3 = connection3.getInputStream();
                            Scanner scanner3 = new Scanner(inputStream3, "UTF-8").useDelimiter("\\A");
                            String body3 = scanner3.hasNext() ? scanner3.next() : "[]";
                            scanner3.close();
                            inputStream3.close();
                            JSONArray items2 = new JSONArray(body3);
                            for (int index2 = 0; index2 < items2.length(); index2++) {
                                JSONObject itemJson2 = items2.getJSONObject(index2);
                                String videoUrl2 = itemJson2.optString("url", "");
                                if (!videoUrl2.startsWith("http")) {
                                    videoUrl2 = serverUrl3 + (videoUrl2.startsWith("/") ? "" : "/") + videoUrl2;
                                }
                                String coverUrl2 = itemJson2.optString("cover", "");
                                if (!coverUrl2.isEmpty()) {
                                    if (!coverUrl2.startsWith("http")) {
                                        coverUrl2 = serverUrl3 + (coverUrl2.startsWith("/") ? "" : "/") + coverUrl2;
                                    }
                                } else {
                                    coverUrl2 = "";
                                }
                                VideoItem videoItem2 = new VideoItem(itemJson2.optString("id", ""), videoUrl2, coverUrl2, itemJson2.optString("desc", ""), itemJson2.optString("author", ""));
                                videoItem2.avatar = itemJson2.optString("avatar", "");
                                videoItem2.nickname = itemJson2.optString("nickname", "");
                                videoItem2.songName = itemJson2.optString("songName", "");
                                videoItem2.likes = itemJson2.optInt("likes", 0);
                                videoItem2.comments = itemJson2.optInt("comments", 0);
                                videoItem2.collected = itemJson2.optInt("collected", 0);
                                // Mark the video as liked / favorited when this user appears in the lists
                                if (videosUserId != null && !videosUserId.isEmpty()) {
                                    JSONArray likedUsers = itemJson2.optJSONArray("liked_users");
                                    if (likedUsers != null) {
                                        int likedIndex = 0;
                                        while (true) {
                                            if (likedIndex >= likedUsers.length()) {
                                                break;
                                            }
                                            // With "" as the default, null or missing entries
                                            // never match a non-empty user id.
                                            if (videosUserId.equals(likedUsers.optString(likedIndex, ""))) {
                                                videoItem2.likedByMe = true;
                                                break;
                                            }
                                            likedIndex++;
                                        }
                                    }
                                    JSONArray favUsers = itemJson2.optJSONArray("fav_users");
                                    if (favUsers != null) {
                                        int favIndex = 0;
                                        while (true) {
                                            if (favIndex >= favUsers.length()) {
                                                break;
                                            }
                                            if (videosUserId.equals(favUsers.optString(favIndex, ""))) {
                                                videoItem2.favorited = true;
                                                break;
                                            }
                                            favIndex++;
                                        }
                                    }
                                }
                                ownVideos.add(videoItem2);
                                seenUrls.add(videoUrl2);
                            }
                        }
                        connection3.disconnect();
                    } catch (Exception ignored3) {
                    }
                    // Append this user's local videos that the server did not return
                    Context draftContext = this.fragment.getContext();
                    if (draftContext == null) {
                        return;
                    }
                    for (VideoItem videoItem3 : AppUtils.loadDraftVideos(draftContext)) {
                        // This runs even when the request failed, so offline the list holds only
                        // this user's local drafts. URLs are compared exactly as stored.
                        if (videosUserId.equals(videoItem3.author) && !seenUrls.contains(videoItem3.url)) {
                            ownVideos.add(videoItem3);
                            seenUrls.add(videoItem3.url);
                        }
                    }
                    if (this.fragment.getActivity() != null) {
                        this.fragment.getActivity().runOnUiThread(new ListRefresher(this.fragment, ownVideos, 1));
                        return;
                    }
                    return;
                case 3:
                    String email = this.userId;
                    this.fragment.getClass();
                    // Starts as the failure text, so any path that never reads a msg still reports
                    // failure.
                    String resultMessage = "发送失败";
                    try {
                        String serverUrl4 = AppUtils.getServerUrl(this.fragment.requireContext());
                        HttpURLConnection connection4 = (HttpURLConnection) new URL(serverUrl4.concat("/api/email/send_code")).openConnection();
                        connection4.setDoOutput(true);
                        connection4.setRequestMethod("POST");
                        connection4.setRequestProperty("Content-Type", "application/json");
                        // These 30-second limits are longer than the 5-second ones used by the GET
                        // requests above.
                        connection4.setConnectTimeout(30000);
                        connection4.setReadTimeout(30000);
                        JSONObject request = new JSONObject();
                        request.put("email", email);
                        request.put("purpose", "bind");
                        DataOutputStream dataOutputStream = new DataOutputStream(connection4.getOutputStream());
                        dataOutputStream.writeBytes(request.toString());
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        int responseCode = connection4.getResponseCode();
                        // Error statuses read the error stream, so the server's msg is still shown
                        // for 4xx and 5xx responses.
                        InputStream responseStream = (responseCode < 200 || responseCode >= 300) ? connection4.getErrorStream() : connection4.getInputStream();
                        Scanner scanner4 = new Scanner(responseStream, "UTF-8").useDelimiter("\\A");
                        String body4 = scanner4.hasNext() ? scanner4.next() : "{}";
                        scanner4.close();
                        connection4.disconnect();
                        JSONObject response = new JSONObject(body4);
                        response.optBoolean("ok", false);
                        // The server's msg is shown whatever the status. A missing msg falls back
                        // to the failure text.
                        resultMessage = response.optString("msg", "发送失败");
                    } catch (Exception e) {
                        // An exception message replaces the current text only when it is non-null.
                        if (e.getMessage() != null) {
                            resultMessage = e.getMessage();
                        }
                    }
                    if (this.fragment.getActivity() != null) {
                        // The message travels in the userId slot of a mode 4 task, so the toast is
                        // shown on the UI thread.
                        this.fragment.getActivity().runOnUiThread(new UserRequestTask(this.fragment, resultMessage, 4));
                        return;
                    }
                    return;
                default:
                    String message = this.userId;
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this.fragment.requireContext(), message, 1).show();
                    return;
            }
        }
    }
