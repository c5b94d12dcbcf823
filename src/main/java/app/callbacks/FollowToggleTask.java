/*
 * Applies the result of a follow or unfollow request for one of three screens chosen by mode: mode
 * 0 a followers list row, mode 1 a MainActivity feed item, other modes a VideoFeedActivity item.
 * host, target and holder are untyped here and cast per mode, so each caller must pass the
 * matching types; the second constructor fixes mode 0 with an adapter, account and
 * VideoViewHolder.
 */
package app.callbacks;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.FollowersActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

import org.json.JSONObject;

public final class FollowToggleTask implements Runnable {
        public final int mode;
        public final Object host;
        public final Object target;
        public final RecyclerView.ViewHolder holder;
        public final boolean success;
        public final JSONObject json;
        public final boolean fallback;

        public FollowToggleTask(AppCompatActivity host, boolean success, JSONObject json, boolean fallback, String target, RecyclerView.ViewHolder holder, int mode) {
            this.mode = mode;
            this.host = host;
            this.success = success;
            this.json = json;
            this.fallback = fallback;
            this.target = target;
            this.holder = holder;
        }

        public void run() {
            switch (this.mode) {
                case 0: {
                    FollowersAdapter adapter = (FollowersAdapter) this.host;
                    AccountInfo account = (AccountInfo) this.target;
                    VideoViewHolder viewHolder = (VideoViewHolder) this.holder;
                    if (this.success) {
                        // For a list row a missing response falls back to the fallback flag
                        // itself, and a failed request changes nothing and shows no message.
                        account.selected = this.json != null ? this.json.optBoolean("following", this.fallback) : this.fallback;
                        FollowersActivity.bindFollowButton(adapter.activity, viewHolder.time, account);
                    }
                    return;
                }
                case 1: {
                    MainActivity mainActivity = (MainActivity) this.host;
                    String username2 = (String) this.target;
                    VideoFeedHolder feedHolder = (VideoFeedHolder) this.holder;

                    if (this.success && this.json != null) {
                        // Here the default is the opposite of fallback: with fallback true and no
                        // "following" key in the response, following becomes false. The result is
                        // cached per username before the button is updated and the feed reloads.
                        boolean following = this.json.optBoolean("following", !this.fallback);
                        MainActivity.cachedUrls.put(username2, following);
                        MainActivity.applyFollowState(feedHolder, following);
                        mainActivity.startLoading();
                    } else {
                        // A failed request or empty response keeps the old state and shows a short
                        // failure toast.
                        Toast.makeText(mainActivity, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                default: {
                    VideoFeedActivity videoFeedActivity = (VideoFeedActivity) this.host;
                    String username3 = (String) this.target;
                    VideoItemHolder itemHolder = (VideoItemHolder) this.holder;

                    if (this.success && this.json != null) {
                        // Same rule as the main feed: the response decides, else the flipped
                        // fallback, and the per-username cache is written before the button
                        // changes.
                        boolean following = this.json.optBoolean("following", !this.fallback);
                        VideoFeedActivity.cache.put(username3, following);
                        VideoFeedActivity.setFollowButtonState(itemHolder, following);
                    } else {
                        Toast.makeText(videoFeedActivity, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
        }

        /**
         * Builds the mode 0 task; unlike the other constructor it takes the FollowersAdapter that
         * run() casts host to in that mode.
         */
        public FollowToggleTask(AccountInfo account, VideoViewHolder viewHolder, FollowersAdapter adapter, JSONObject json, boolean success, boolean fallback) {
            this.mode = 0;
            this.host = adapter;
            this.success = success;
            this.target = account;
            this.json = json;
            this.fallback = fallback;
            this.holder = viewHolder;
        }
    }
