/*
 * Routes every click from several screens through one listener, choosing the behaviour by the
 * integer `kind` given at construction. Each branch casts `target` to the screen, adapter or sheet
 * that created the listener and casts `payload` to the value it captured. Most branches then start
 * another Activity with extras built from those two objects. A few call back into the owning
 * screen instead: they send a chat message, apply and dismiss a sheet, retry a result, or check
 * the login state before opening comments. The casts run only when the user clicks, so a `kind`
 * paired with the wrong objects fails at click time, not at construction.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.ChatActivity;
import com.ralvetix.landelor.ui.FollowersActivity;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LocalChartAdapter;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.ResultActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.ui.VideoPlayerActivity;
import com.ralvetix.landelor.util.ReviewApi;

import app.landelor.support.AppUtils;

/**
 * Click listener shared by several screens. {@code kind} selects the branch;
 * {@code target} and {@code payload} hold the values that branch captured.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Values 0 to 15 have their own branches. Any other value falls through to the final branch,
     * which treats `target` as a `VideoListAdapter`.
     */
    public final int kind;
    /**
     * The owner of the click, cast per branch. A mismatch with `kind` throws `ClassCastException`
     * inside `onClick`.
     */
    public final Object target;
    /**
     * The item or argument captured for the branch. It may be a `Runnable`, a `String`, an
     * `EditText`, a `Bundle` or a data item, depending on `kind`.
     */
    public final Object payload;

    public ActionClickListener(int kind, Object target, Object payload) {
        this.kind = kind; this.target = target; this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            ActionSheet self = (ActionSheet) target;
            Runnable onApply = (Runnable) payload;
            // Any exception from dismissing is swallowed so that `onApply` still runs afterwards.
            // A null `onApply` only closes the sheet.
            try { self.dialog.dismiss(); } catch (Exception ignored) {}
            if (onApply != null) onApply.run();
            return;
        }
        if (kind == 1) {
            ChatActivity self = (ChatActivity) target;
            String text = (String) payload;
            self.sendMessage(text);
            return;
        }
        if (kind == 2) {
            FollowersAdapter self = (FollowersAdapter) target;
            AccountInfo item = (AccountInfo) payload;
            Intent i = new Intent(self.activity, ProfileActivity.class);
            i.putExtra("username", item.title);
            self.activity.startActivity(i);
            return;
        }
        if (kind == 3) {
            LocalChartAdapter self = (LocalChartAdapter) target;
            ChartLibrary.ChartEntry e = (ChartLibrary.ChartEntry) payload;
            LocalChartActivity activity = self.activity;
            // While the chart screen is in select mode, a tap toggles the entry's selection
            // instead of starting play.
            if (activity.selectMode) LocalChartActivity.toggleSelection(activity, e); else activity.startPlay(e);
            return;
        }
        if (kind == 4) {
            MainActivity self = (MainActivity) target;
            VideoItem fv = (VideoItem) payload;
            // Logged-out users are sent to `runWhenLoggedIn` with a null argument. The comment
            // sheet opens only when already logged in.
            if (!AppUtils.isLoggedIn(self)) self.runWhenLoggedIn(null); else self.openCommentSheet(fv);
            return;
        }
        if (kind == 5) {
            CommentAdapter2 self = (CommentAdapter2) target;
            String username = (String) payload;
            // An empty username leaves the click with no effect. The payload must be non-null, or
            // `isEmpty` throws.
            if (!username.isEmpty()) {
                Intent intent = new Intent(self.activity, ProfileActivity.class);
                intent.putExtra("username", username);
                self.activity.startActivity(intent);
            }
            return;
        }
        if (kind == 6) {
            ProfileFeedAdapter self = (ProfileFeedAdapter) target;
            VideoItem fv = (VideoItem) payload;
            ProfileActivity a = self.activity;
            Intent intent = new Intent(a, VideoFeedActivity.class);
            // Opens the feed in "profile" mode for the profile's user, starting at the clicked
            // video's id.
            intent.putExtra("mode","profile"); intent.putExtra("user", a.username); intent.putExtra("startId", fv.id);
            a.startActivity(intent);
            return;
        }
        if (kind == 7) {
            ProfileFragment self = (ProfileFragment) target;
            String username = (String) payload;
            Intent i = new Intent(self.requireContext(), FollowersActivity.class);
            i.putExtra("username", username);
            self.startActivity(i);
            return;
        }
        if (kind == 8) {
            ProfileFragment self = (ProfileFragment) target;
            EditText emailInput = (EditText) payload;
            String email = emailInput.getText().toString().trim().toLowerCase();
            if (email == null || !email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
                Toast.makeText(self.requireContext(), "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(self.requireContext(), "正在发送验证码...", Toast.LENGTH_SHORT).show();
                // The request runs on a new background thread, so the click handler returns at
                // once after the toast.
                new Thread(new UserRequestTask(self, email, 3)).start();
            }
            return;
        }
        if (kind == 9) {
            GridFeedAdapter self = (GridFeedAdapter) target;
            VideoItem item = (VideoItem) payload;
            ProfileFragment owner = self.fragment;
            Intent i = new Intent(owner.requireContext(), VideoFeedActivity.class);
            // Tab 1 opens the feed in search mode with no user. Any other tab opens the logged-in
            // user's own profile feed.
            if (owner.tabIndex == 1) { i.putExtra("mode", "search"); }
            else { i.putExtra("mode", "profile"); i.putExtra("user", AppUtils.getUsername(owner.requireContext())); }
            i.putExtra("startId", item.id);
            owner.startActivity(i);
            return;
        }
        if (kind == 10) {
            ResultActivity self = (ResultActivity) target;
            Bundle extras = (Bundle) payload;
            // Retry handling stays in `ResultActivity`. It gets the original extras and the
            // clicked view.
            ResultActivity.onRetryClick(self, extras, v);
            return;
        }
        if (kind == 11) {
            ReviewProposalAdapter self = (ReviewProposalAdapter) target;
            ReviewApi.Proposal p = (ReviewApi.Proposal) payload;
            Intent i = new Intent(self.activity, VideoFeedActivity.class);
            i.putExtra("mode", "search");
            i.putExtra("startId", p.vid);
            // `jumpCid` is added only when the proposal has a non-empty cid. `startId` and
            // `jumpVid` both carry the proposal's video id.
            if (p.cid != null && !p.cid.isEmpty()) i.putExtra("jumpCid", p.cid);
            i.putExtra("jumpVid", p.vid);
            self.activity.startActivity(i);
            return;
        }
        if (kind == 12) {
            SearchResultAdapter self = (SearchResultAdapter) target;
            ProfileDraft d = (ProfileDraft) payload;
            Intent i = new Intent(self.activity, ProfileActivity.class);
            i.putExtra("username", d.name);
            self.activity.startActivity(i);
            return;
        }
        if (kind == 13) {
            SearchResultAdapter2 self = (SearchResultAdapter2) target;
            VideoItem item = (VideoItem) payload;
            Intent i = new Intent(self.activity, VideoFeedActivity.class);
            // The activity's current query is passed along, so the feed opened continues the same
            // search from the clicked item.
            i.putExtra("mode", "search"); i.putExtra("query", self.activity.query); i.putExtra("startId", item.id);
            self.activity.startActivity(i);
            return;
        }
        if (kind == 14) {
            VideoFeedActivity self = (VideoFeedActivity) target;
            VideoItem fv = (VideoItem) payload;
            // Same login gate as branch 4, except that logged-out users get the login dialog
            // directly.
            if (!AppUtils.isLoggedIn(self)) self.showLoginDialog(); else self.showCommentSheet(fv);
            return;
        }
        if (kind == 15) {
            CommentAdapter self = (CommentAdapter) target;
            String username = (String) payload;
            if (!username.isEmpty()) {
                Intent intent = new Intent(self.activity, ProfileActivity.class);
                intent.putExtra("username", username);
                self.activity.startActivity(intent);
            }
            return;
        }
        // Fallback for every `kind` outside 0–15: plays the item's URL in `VideoPlayerActivity`.
        VideoListAdapter self = (VideoListAdapter) target;
        VideoItem fv = (VideoItem) payload;
        Intent intent = new Intent(self.activity, VideoPlayerActivity.class);
        intent.putExtra("videoUrl", fv.url);
        self.activity.startActivity(intent);
    }
}
