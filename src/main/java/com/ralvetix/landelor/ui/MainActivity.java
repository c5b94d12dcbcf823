/*
 * Runs the app's main screen. It hosts a video feed RecyclerView that switches between a
 * multi-column grid and a one-item-per-screen pager, and it slides the chart, messages and profile
 * pages into view by moving a horizontal row of pages. Playback state lives in shared fields:
 * playingIndex and playingHolder mark the active item, viewingVideoId and viewStartMillis time the
 * viewing for reporting, and seekBar, timeLabel and pauseOverlay show the active player's
 * progress. A mode change runs toggleViewMode, then fadeOutFeedThen, then applyViewMode, which
 * swaps the layout manager, adapter, snap helper and scroll listener. The comment sheet, side
 * drawer and save sheet are overlays, and their open flags decide when the back callback is
 * enabled. onCreate must call applyViewMode before startLoading.
 */
package com.ralvetix.landelor.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.e_2;
import androidx.work.impl.c_2;

import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.DeviceUtil;
import com.ralvetix.landelor.util.Downloads;
import com.ralvetix.landelor.util.GridLoadMore;
import com.ralvetix.landelor.util.ImageUploader;
import com.ralvetix.landelor.util.MessageNotifyWorker;
import com.ralvetix.landelor.util.ReviewNotifyWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import bridge.ActivityRef;

import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.PlaybackSpeedDialog;
import app.callbacks.BackPressedCallback;
import app.callbacks.CommentAdapter2;
import app.callbacks.CommentItem;
import app.callbacks.CommentViewHolder;
import app.callbacks.DialogBuilder;
import app.callbacks.FeedGridAdapter;
import app.callbacks.FeedScrollTask;
import app.callbacks.ItemViewHolder;
import app.callbacks.MainActivityReceiver;
import app.callbacks.MainActivityTask;
import app.callbacks.MainCallbacks;
import app.callbacks.MainClickListener;
import app.callbacks.MainScrollListener;
import app.callbacks.MainVideoTask;
import app.callbacks.MessagesFragment;
import app.callbacks.MultiCallback;
import app.callbacks.MainTask;
import app.callbacks.ItemRefreshTask;
import app.callbacks.CacheLongClickListener;
import app.callbacks.PeriodicTask;
import app.callbacks.PlaybackSeekListener;
import app.callbacks.ProfileFragment;
import app.callbacks.ConfirmDeleteRunnable;
import app.callbacks.VideoFeedAdapter;
import app.callbacks.VideoFeedHolder;
import app.callbacks.VideoItem;
import app.callbacks.VideoPreloadCache;
import app.callbacks.VideoViewReporter;

import app.landelor.support.AppUtils;

import org.json.JSONObject;

/**
 * 主界面 Activity。
 *
 * <p>本类负责把首页列表、消息页、个人页、侧边栏、评论面板这些主要界面串起来。
 * 页面显示状态、底部导航、顶部栏、评论/图片选择/相册保存等流程都在这里协调。
 *
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set to the application context in onCreate, so static code can reach a Context without
     * holding this activity.
     */
    public static Context appContext;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this cache holds at most 48 entries,
     * whatever their byte size.
     */
    public static final LruCache bitmapCache = new LruCache<>(48);
    /**
     * Maps a user id to an absolute avatar URL. Every access in this class synchronizes on the map
     * itself, because a plain HashMap gives no thread safety.
     */
    public static final HashMap authorAvatarUrls = new HashMap<>();
    public static final HashMap cachedUrls = new HashMap<>();
    public TextView homeNavLabel;
    public LinearLayout bottomNav;
    public TextView chartNavLabel;
    public TextView messageNavLabel;
    public FrameLayout plusButton;
    public ImageView plusIcon;
    public TextView tabLabel;
    public ImageButton searchButton;
    public ImageButton commentImageButton;
    public CircleImageView commentPreview;
    public ViewGroup drawerView;
    public View drawerScrim;
    public View drawerPanel;
    public LinearLayout drawerMenu;
    public ViewGroup commentSheet;
    public View commentScrim;
    public ViewGroup saveSheet;
    public View saveScrim;
    /**
     * The video that saveCurrentVideo writes to the gallery; it is null when there is nothing to
     * save.
     */
    public VideoItem currentVideo;
    public RecyclerView commentList;
    public CommentAdapter2 commentAdapter;
    public RecyclerView feedList;
    public VideoFeedAdapter feedAdapter;
    public EditText commentInput;
    public FeedGridAdapter gridAdapter;
    public ImageButton replyCancelButton;
    public GridLoadMore gridLoader;
    public TextView commentTitle;
    /**
     * Holds VideoItem entries indexed like the adapter positions; playAt and openDeepLinkedVideo
     * both read it by position.
     */
    public List feedItems;
    /**
     * The video whose comment sheet is open; openCommentSheet sets it and loads comments for its
     * id.
     */
    public VideoItem replyTarget;
    public MainScrollListener scrollListener;
    public WindowInsetsControllerCompat insetsController;
    /**
     * Real display width in pixels, system bar areas included (see getRealMetrics in onCreate); it
     * sizes the tab pages and the sheets.
     */
    public int screenWidth;
    public BackPressedCallback backCallback;
    public int screenHeight;
    /**
     * Holder of the video that is playing now, or null; applyViewMode clears it whenever the list
     * is rebuilt.
     */
    public VideoFeedHolder playingHolder;
    public MainActivityReceiver draftsReceiver;
    public FrameLayout feedContainer;
    public ViewGroup tabRow;
    public RelativeLayout topBar;
    public ProfileFragment profileFragment;
    public SeekBar seekBar;
    public ChartHomeFragment chartFragment;
    public BufferingShimmerView shimmerView;
    public MessagesFragment messagesFragment;
    public FrameLayout pauseOverlay;
    public TextView timeLabel;
    public TextView meNavLabel;
    /**
     * Starts as true to match the GridLayoutManager that onCreate installs first.
     */
    public boolean gridMode = true;
    /**
     * Blocks a second toggleViewMode while a mode change is still animating.
     */
    public boolean modeTransitioning = false;
    /**
     * Attached only in single-column mode; snapAttached records whether it is attached, so attach
     * and detach are never repeated.
     */
    public final PagerSnapHelper pagerSnap = new PagerSnapHelper();
    /**
     * Holds 0 for home, 1 for chart, 2 for messages and 3 for profile, matching the translation
     * and the flags set in switchTab.
     */
    public int currentTab = 0;
    public boolean profileVisible = false;
    public boolean profileActive = false;
    public boolean chartVisible = false;
    public boolean chartActive = false;
    public boolean messagesVisible = false;
    public boolean messagesActive = false;
    /**
     * Mirrors currentTab for updateNavColors, which picks the active colour for the nav label with
     * this index.
     */
    public int tabIndex = 0;
    /**
     * Set before sending the user to log in; onActivityResult (request 1001) clears it and opens
     * the profile tab.
     */
    public boolean pendingProfileOpen = false;
    public boolean pendingMessagesOpen = false;
    /**
     * Empty means no image is attached to the comment being written; resetCommentImage clears it.
     */
    public String pendingImagePath = "";
    public boolean drawerOpen = false;
    public final ArrayList tempItems = new ArrayList<>();
    /**
     * Empty reply fields mean the next comment is top-level; setReplyTarget fills them.
     */
    public String replyToId = "";
    public String replyToName = "";
    public boolean commentSheetOpen = false;
    /**
     * -1 means nothing is playing. playAt ignores a repeat of the same index, so setting this back
     * to -1 lets the same item be played again.
     */
    public int playingIndex = -1;
    /**
     * 0 means no viewing is being timed; reportWatchTime sends a report only when this is positive
     * and viewingVideoId is set.
     */
    public long viewStartMillis = 0L;
    public String viewingVideoId = null;
    /**
     * Adapter position to scroll to when the home tab comes back; used only if it is still within
     * the adapter's item count.
     */
    public int pendingScrollIndex = -1;
    public boolean snapAttached = false;
    public boolean seekReady = false;
    /**
     * lastSeekMillis and lastSeekTarget are cleared by resetProgress each time a new video takes
     * the progress bar.
     */
    public long lastSeekMillis = 0L;
    public int lastSeekTarget = -1;
    /**
     * Tracks whether dimSeekBar has faded the bar, so dimSeekBar and showSeekBar each return early
     * when the bar is already in their state.
     */
    public boolean seekBarDimmed = false;
    public int videoDuration = 0;
    /**
     * Records whether a video was playing when it was paused by onPause or by leaving the home
     * tab, so playback can be restored later.
     */
    public boolean resumeVideoPlaying = false;
    /**
     * Video id from a notification intent; it is kept until the feed is loaded and
     * openDeepLinkedVideo can find the item.
     */
    public String deepLinkVideoId = null;
    public boolean deepLinkOpenComments = false;
    /**
     * Both handlers run on the main looper: feedHandler runs splashTask once after 5 s, and
     * splashHandler runs progressTask. onDestroy removes both.
     */
    public final Handler splashHandler = new Handler(Looper.getMainLooper());
    public final Handler feedHandler = new Handler(Looper.getMainLooper());
    public final PeriodicTask splashTask = new PeriodicTask(this, 0);
    public final MainActivityTask refreshTask = new MainActivityTask(this, 1);
    /**
     * Counter that resetProgress sets back to 0 whenever a new video takes the progress bar.
     */
    public int progressTicks = 0;
    public final PeriodicTask progressTask = new PeriodicTask(this, 1);

    public static void fadeInItem(ItemViewHolder holder) {
        // Returns at once for an item that is already visible, so rebinding it does not replay the
        // animation.
        if (holder.itemView.getVisibility() == View.VISIBLE) {
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // The item starts transparent at 90% scale and grows to full size and opacity over 320 ms.
        holder.itemView.setAlpha(0f);
        holder.itemView.setScaleX(0.9f);
        holder.itemView.setScaleY(0.9f);
        holder.itemView.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(320)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    public static void applyFollowState(VideoFeedHolder holder, boolean followed) {
        // Sets the label, background and text colour together, so the button never shows one
        // state's text with the other state's style.
        if (followed) {
            holder.followButton.setText("已关注");
            holder.followButton.setBackgroundResource(DrawableRes.bg_followed);
            holder.followButton.setTextColor(0xFF6B7280);
        } else {
            holder.followButton.setText("关注");
            holder.followButton.setBackgroundResource(DrawableRes.bg_follow_pink);
            holder.followButton.setTextColor(0xFFFFFFFF);
        }
    }

    public static void bindLikeState(MainActivity activity, CommentViewHolder holder, CommentItem item) {
        // Shows the count from item.likes and tints the icon with one of two colours, chosen by
        // item.liked.
        holder.likeCountView.setText(String.valueOf(item.likes));
        holder.likeIcon.setColorFilter(item.liked ? 0xFFFF4D4D : 0xFFBBBBBB);
    }

    public static void consumeLongClick(MainActivity activity, View view) {
        // A null view is ignored; otherwise the view becomes clickable and gets the long-click
        // listener.
        if (view != null) {
            view.setClickable(true);
            view.setOnLongClickListener(new CacheLongClickListener(0));
        }
    }

    public static void bindAuthorAvatar(MainActivity activity, String userId, String avatarPath,
                                        CircleImageView view) {
        // Without a user id or a target view there is nothing to bind.
        if (userId == null || userId.isEmpty() || view == null) return;
        // Tags the view with the user id it is being bound for.
        view.setTag(userId);
        // absoluteUrl resolves the avatar path against the server URL. A non-empty result is
        // stored both in CoverFetcher and in authorAvatarUrls.
        String url = CoverFetcher.absoluteUrl(avatarPath, AppUtils.getServerUrl(activity));
        if (!url.isEmpty()) {
            CoverFetcher.rememberAuthorAvatar(userId, url);
            synchronized (authorAvatarUrls) {
                authorAvatarUrls.put(userId, url);
            }
        }
        // With no usable path, falls back to a URL stored earlier for this user.
        if (url.isEmpty()) url = CoverFetcher.rememberedAuthorAvatar(userId);
        if (url != null && !url.isEmpty()) {
            // If the bitmap is already cached it is shown at once and no download starts.
            Bitmap cached = CoverFetcher.cachedAvatar(url);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
        }
        String knownUrl;
        synchronized (authorAvatarUrls) {
            knownUrl = (String) authorAvatarUrls.get(userId);
        }
        // A download starts when the map has no entry for the user or has a non-empty one; an
        // empty stored URL starts nothing.
        if (knownUrl == null || !knownUrl.isEmpty()) {
            Downloads.image(new c_2(activity, knownUrl, userId, view, 8));
        }
    }

    // 让时间标签跟随滑块位置，并限制在父布局范围内
    public static void positionTimeLabel(MainActivity activity, SeekBar bar) {
        // Does nothing until the bar is laid out (width above 0). Example: width 1000, padding 20
        // on each side, progress 250 of max 1000 give fraction 0.25, track 960 and thumbX 260.
        // With bar x 0 and a 100 px label, x = 210, clamped to between 0 and parentWidth − 100.
        if (activity.timeLabel == null || bar.getWidth() <= 0) return;
        int max = bar.getMax();
        // A max of 0 would divide by zero, so the fraction is pinned to 0 in that case.
        float fraction = max > 0 ? (float) bar.getProgress() / max : 0f;
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int thumbX = bar.getPaddingLeft() + (int) (fraction * track);
        float parentWidth = ((View) bar.getParent()).getWidth();
        float labelWidth = activity.timeLabel.getMeasuredWidth();
        // Falls back to the laid-out width when the label has not been measured yet.
        if (labelWidth <= 0f) labelWidth = activity.timeLabel.getWidth();
        float x = Math.max(0f, Math.min(bar.getX() + thumbX - labelWidth / 2f, parentWidth - labelWidth));
        activity.timeLabel.setX(x);
    }

    public static void showVideoActions(VideoItem item, VideoFeedHolder holder, MainActivity activity) {
        if (item == null) return;
        String title;
        // Title order: the video title if it has one, then its description, then a fixed label.
        if (item.title != null && !item.title.isEmpty()) {
            title = item.title;
        } else {
            title = item.desc;
            if (title == null || title.isEmpty()) title = "作品操作";
        }
        PlaybackSpeedDialog sheet = new PlaybackSpeedDialog(activity, title);
        // The save-to-gallery action is always added; the speed row is added only when there is a
        // holder whose speed it can change.
        sheet.addAction(new ConfirmDeleteRunnable(activity, item, 0), "保存至相册", -1);
        if (holder != null) {
            sheet.addSpeedRow(holder.speed, new MultiCallback(3, activity, holder));
        }
        // 管理员或作者本人才显示删除
        if (AppUtils.isLoggedIn(activity)) {
            // Admins can always delete; otherwise the logged-in username must equal item.author
            // exactly.
            boolean canDelete = AppUtils.isAdmin(activity);
            if (!canDelete) {
                String userId = AppUtils.getUsername(activity);
                canDelete = userId != null && !userId.isEmpty() && userId.equals(item.author);
            }
            if (canDelete) {
                sheet.addAction(new ConfirmDeleteRunnable(activity, item, 1), "删除视频", 0xFFFF5A5A);
            }
        }
        try {
            // Any exception from showing the dialog is swallowed, so the menu just does not
            // appear.
            sheet.dialog.show();
        } catch (Exception ignored) {}
    }

    public static File downloadToFile(File dest, String urlStr) {
        // Blocking call: it opens an HTTP connection on the calling thread, with 15 s connect and
        // 30 s read timeouts.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(30_000);
            // Any status other than 200 returns null without writing the file.
            if (conn.getResponseCode() != 200) return null;
            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(dest)) {
                // Copies in 32 KB chunks until read reports the end of the stream (-1).
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = is.read(buf)) > 0) fos.write(buf, 0, n);
            } finally {
                conn.disconnect();
            }
            return dest;
        } catch (Exception e) {
            // Returns null on any exception; on success it returns the same File that was passed
            // in.
            return null;
        }
    }

    // 毫秒格式化为 m:ss
    public static String formatTime(int millis) {
        // Integer division drops the milliseconds. Example: 65400 ms gives 65 total seconds, which
        // is 1 minute and 5 seconds; seconds under 10 take the branch that adds the "0".
        int totalSeconds = millis / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return new StringBuilder().append(minutes).append(":")
                .append(seconds < 10
                        ? (Object) androidx.activity.result.a_2.concat("0", seconds)
                        : (Object) Integer.valueOf(seconds))
                .toString();
    }

    public final void showSeekBar() {
        if (seekBar == null) return;
        if (timeLabel != null) {
            timeLabel.setVisibility(View.VISIBLE);
            // A max of 1 or less is the placeholder used while the duration is unknown, so the
            // label then shows position 0.
            updateTimeLabel(seekBar.getMax() > 1 ? seekBar.getProgress() : 0, seekBar.getMax());
        }
        // Returns early when the bar is already fully shown; the label update above still runs
        // each time.
        if (!seekBarDimmed && seekBar.getAlpha() == 1f) return;
        seekBarDimmed = false;
        seekBar.setAlpha(1f);
        // The thumb was made mutable in onCreate, so changing its alpha here affects only this
        // SeekBar.
        if (seekBar.getThumb() != null) seekBar.getThumb().setAlpha(255);
    }

    public final void startLoading() {
        // Loading runs on a new thread, so it must not touch views directly.
        new Thread(new MainActivityTask(this, 7)).start();
    }

    public final void saveCurrentVideo() {
        VideoItem item = currentVideo;
        if (item == null) return;
        // The display name is the trimmed nickname, else the trimmed author, else a fixed word,
        // always with "@" in front.
        String name = item.nickname == null ? "" : item.nickname.trim();
        if (name.isEmpty()) name = item.author != null ? item.author.trim() : "";
        String displayName = "@" + (name.isEmpty() ? "用户" : name);
        // The toast is shown first; the save itself runs on a new thread with the video URL and
        // that display name.
        Toast.makeText(this, "正在保存…", Toast.LENGTH_SHORT).show();
        new Thread(new e_2((Object) this, (Object) item.url, (Object) displayName, 13)).start();
    }

    public final void openCommentSheet(VideoItem item) {
        replyTarget = item;
        commentSheetOpen = true;
        // Enabling the back callback lets back close the sheet instead of leaving the screen.
        backCallback.setEnabled(true);
        // Example on a 1080×2400 screen: peekHeight = 810, the sheet is 2400 − 810 = 1590 tall,
        // and the feed moves up by (2400 − 810) / 2 = 795.
        int peekHeight = (int) (screenWidth * 0.75f);
        int videoHide = (screenHeight - peekHeight) / 2;

        FrameLayout.LayoutParams cp = (FrameLayout.LayoutParams) commentSheet.getLayoutParams();
        cp.height = screenHeight - peekHeight;
        commentSheet.setLayoutParams(cp);

        commentScrim.setVisibility(View.VISIBLE);
        commentSheet.setVisibility(View.VISIBLE);
        commentScrim.setAlpha(0f);
        // The sheet starts pushed down by its own height, fully off screen, and slides to 0 while
        // the scrim fades in.
        commentSheet.setTranslationY(screenHeight - peekHeight);

        commentScrim.animate().alpha(1f)
                .setDuration(280)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        commentSheet.animate().translationY(0f)
                .setDuration(280)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        // Moves the video area up by half of the sheet height, so the video stays partly visible
        // above the sheet.
        feedContainer.animate().translationY(-videoHide)
                .setDuration(280)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        commentTitle.setText("评论 " + item.comments);
        // Clears the text, the attached image and any reply target left from an earlier opening of
        // the sheet.
        commentInput.setText("");
        resetCommentImage();
        replyToId = "";
        replyToName = "";
        commentInput.setHint("说点什么…");
        if (replyCancelButton != null) replyCancelButton.setVisibility(View.GONE);
        // Requests the comments for the target video's id on a new thread, with MainCallbacks
        // receiving the result.
        if (replyTarget != null) {
            MainCallbacks callbacks = new MainCallbacks(this);
            new Thread(new e_2(this, replyTarget.id, callbacks, 7)).start();
        }
    }

    // 播放最靠近列表中线的那一项
    public final void playCenteredItem() {
        // Only the single-column feed auto-plays. When the list has not been laid out yet (height
        // 0), nothing is chosen.
        if (gridMode) return;
        int target = -1;
        if (feedList != null) {
            int center = feedList.getHeight() / 2;
            if (center > 0) {
                int best = Integer.MAX_VALUE;
                for (int ci = 0; ci < feedList.getChildCount(); ci++) {
                    View child = feedList.getChildAt(ci);
                    // Distance from the child's vertical centre to the list's centre. Example:
                    // list height 2000 gives centre 1000; a child at top −300 with height 2000 has
                    // centre 700, so its distance is 300.
                    int distance = Math.abs(child.getTop() + child.getHeight() / 2 - center);
                    if (distance < best) {
                        // getChildAdapterPosition can return -1 (NO_POSITION) for a child being
                        // removed; the check below then skips it.
                        target = feedList.getChildAdapterPosition(child);
                        best = distance;
                    }
                }
            }
        }
        if (target >= 0) playAt(target);
    }

    public final void prepareNeighbors(int index) {
        // Only runs in single-column mode and for a valid index.
        if (gridMode || feedList == null || feedAdapter == null || index < 0) return;
        int[] targets = {index - 1, index + 1};
        for (int target : targets) {
            if (target < 0 || target >= feedAdapter.getItemCount()) continue;
            // Returns null for positions that are not laid out, so only neighbours that are
            // already bound start loading.
            RecyclerView.ViewHolder vh = feedList.findViewHolderForAdapterPosition(target);
            if (vh instanceof VideoFeedHolder) ((VideoFeedHolder) vh).loadVideo();
        }
    }

    public final void reportWatchTime() {
        // Sends a report only while a viewing is being timed, meaning viewingVideoId is set and
        // viewStartMillis is positive.
        if (viewingVideoId != null && viewStartMillis > 0) {
            long elapsedMillis = System.currentTimeMillis() - viewStartMillis;
            if (elapsedMillis > 0) {
                String token = AppUtils.getToken(this);
                String videoId = viewingVideoId;
                // The report is sent on a new thread and only when a login token exists; without
                // one the time is dropped.
                if (token != null && !token.isEmpty() && elapsedMillis > 0)
                    new Thread(new VideoViewReporter(this, videoId, token, elapsedMillis)).start();
            }
        }
        // The state is cleared whether or not a report was sent, so the same viewing is never
        // reported twice.
        viewStartMillis = 0;
        viewingVideoId = null;
    }

    public final void runWhenLoggedIn(Runnable action) {
        // When logged in, the action runs at once. Otherwise a login prompt is shown and the
        // action is not kept to run after login.
        if (AppUtils.isLoggedIn(this)) {
            if (action != null) action.run();
            return;
        }
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.title = "需要登录";
        dialog.message = "请先登录账号，才能发布、评论或点赞。";
        MainCallbacks loginAction = new MainCallbacks(this);
        dialog.positiveText = "去登录";
        dialog.positiveStyle = loginAction;
        dialog.negativeText = "取消";
        dialog.negativeStyle = null;
        dialog.show();
    }

    public final void resetProgress(VideoFeedHolder holder) {
        // Resets the seek state for a new video: the time label is hidden and the seek markers are
        // cleared.
        if (seekBar == null) return;
        seekReady = false;
        lastSeekTarget = -1;
        lastSeekMillis = 0L;
        progressTicks = 0;
        if (timeLabel != null) timeLabel.setVisibility(View.INVISIBLE);
        int dur = 0, pos = 0;
        if (holder != null && holder.videoView != null) {
            // Player calls can throw when the player is not ready; the duration and position then
            // stay at 0.
            try {
                dur = holder.videoView.getDuration();
                pos = holder.videoView.getCurrentPosition();
            } catch (Exception ignored) {}
        }
        videoDuration = dur;
        // An unknown duration gets the placeholder max 1. The duration is read once more, and if
        // it is still unknown a background task is started for this holder.
        if (dur <= 0) {
            seekBar.setMax(1);
            seekBar.setProgress(0);
            if (holder != null && holder.path != null) {
                int ms = 0;
                // The exception catch also covers a holder whose videoView is null here.
                try { ms = holder.videoView.getDuration(); } catch (Exception ignored) {}
                if (ms > 0) {
                    setSeekMax(ms);
                } else {
                    new Thread(new MainVideoTask(0, holder, this)).start();
                }
            }
            return;
        }
        seekBar.setMax(dur);
        // The position is clamped to between 0 and the duration, so progress never falls outside
        // the bar's range.
        if (pos < 0) pos = 0;
        if (pos > dur) pos = dur;
        seekBar.setProgress(pos);
    }

    public final Uri copyToGallery(File src) {
        // Writes through MediaStore into DCIM/Landelor. RELATIVE_PATH and IS_PENDING are
        // MediaStore columns that need Android 10 or later.
        try {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Video.Media.DISPLAY_NAME, src.getName());
            cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            cv.put(MediaStore.Video.Media.RELATIVE_PATH,
                    android.os.Environment.DIRECTORY_DCIM + "/Landelor");
            // IS_PENDING = 1 hides the new entry from other apps while the bytes are being
            // written; it is set back to 0 after the copy.
            cv.put(MediaStore.Video.Media.IS_PENDING, 1);
            ContentResolver cr = getContentResolver();
            Uri uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
            // A failed insert returns null before anything is copied.
            if (uri == null) return null;
            try (OutputStream os = cr.openOutputStream(uri);
                 FileInputStream in = new FileInputStream(src)) {
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            }
            cv.clear();
            cv.put(MediaStore.Video.Media.IS_PENDING, 0);
            cr.update(uri, cv, null, null);
            // Returns the new content Uri, or null if any step throws.
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    public final void playAt(int index) {
        // Plays only in single-column mode on the home tab, for a valid index and once both list
        // and adapter exist.
        if (gridMode || currentTab != 0) return;
        if (index < 0) return;
        if (feedList == null || feedAdapter == null) return;
        // Asking for the item that is already playing is a no-op; callers that need a restart set
        // playingIndex to -1 first.
        if (index == playingIndex) return;

        // 换视频前先上报上一支的观看时长
        reportWatchTime();
        // The timer for the new video starts here. viewingVideoId is null when the index is beyond
        // feedItems, which stops reportWatchTime from reporting it.
        playingIndex = index;
        viewStartMillis = System.currentTimeMillis();
        viewingVideoId = feedItems != null && index < feedItems.size()
                ? ((VideoItem) feedItems.get(index)).id : null;

        // Goes through every visible child: the holder at the target position is started, and
        // every other video holder is paused and its progress saved.
        for (int ci = 0; ci < feedList.getChildCount(); ci++) {
            View child = feedList.getChildAt(ci);
            RecyclerView.ViewHolder vh = feedList.getChildViewHolder(child);
            if (!(vh instanceof VideoFeedHolder)) continue;
            VideoFeedHolder holder = (VideoFeedHolder) vh;
            if (feedList.getChildAdapterPosition(child) == index) {
                playingHolder = holder;
                resetProgress(holder);
                if (!holder.path.isEmpty()) {
                    // Reads the saved position and the saved paused flag for this path; the flag
                    // is stored in holder.vertical.
                    long saved = AppUtils.getVideoProgress(holder.path);
                    holder.vertical = AppUtils.isVideoPaused(holder.path);
                    if (saved > 0) holder.adapter.activity.showSeekBar();
                    if (!holder.loaded) {
                        holder.loaded = true;
                        // 保存的进度不超过 1 秒时视为从头播放
                        holder.duration = saved > 1000 ? saved : -1;
                        MainActivity activity = holder.adapter.activity;
                        VideoItem item = holder.item;
                        Uri uri;
                        if (item == null) {
                            uri = null;
                        } else {
                            // The item's playback URL is first resolved, then turned into a URI
                            // the player can use; with no item the URI is null.
                            uri = VideoPreloadCache.getPlayableUri(activity,
                                    VideoPreloadCache.getPlaybackUrl(activity, item));
                        }
                        holder.videoView.setVideoURI(uri);
                    } else {
                        // For a player already loaded, it seeks to any saved position above 1 s
                        // and then follows the saved paused flag.
                        if (saved > 1000) {
                            try { holder.videoView.seekTo((int) saved); } catch (Exception ignored) {}
                        }
                        if (holder.vertical) {
                            if (holder.videoView.isPlaying()) holder.videoView.pause();
                        } else if (!holder.videoView.isPlaying()) {
                            holder.videoView.start();
                        }
                    }
                }
                // The play icon is shown only when the video was saved as paused and has no
                // pending position; otherwise the overlay is hidden.
                if (holder.vertical && holder.duration < 0) {
                    showPlayIcon();
                } else {
                    hidePauseOverlay();
                }
            } else {
                holder.pauseAndSave();
            }
        }
        // Runs after the loop, once playingIndex points to the new item.
        prepareNeighbors(playingIndex);
        if (shimmerView != null) shimmerView.stopShimmer();
        // Starts preloading the feed items around the new position.
        VideoPreloadCache.preloadNeighbors(this, feedItems, playingIndex);
    }

    public final void showPlayIcon() {
        // Pops in from 60% scale and no opacity to full over 160 ms.
        if (pauseOverlay == null) return;
        pauseOverlay.setAlpha(0f);
        pauseOverlay.setScaleX(0.6f);
        pauseOverlay.setScaleY(0.6f);
        pauseOverlay.setVisibility(View.VISIBLE);
        pauseOverlay.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(160).start();
    }

    public final void setReplyTarget(String userId, String userName) {
        // Keeps the reply target and shows it in the input hint; focusing the input lets the user
        // type the reply right away.
        replyToId = userId;
        replyToName = userName;
        commentInput.setHint("回复 @" + replyToName);
        if (replyCancelButton != null) replyCancelButton.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
    }

    /** Back on the home tab with nothing open: the default back (the screen closes). */
    public final void handleRootBack() {
        // The callback is disabled before dispatching, so the dispatcher passes back to the
        // default handler instead of calling this callback again.
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void updateBackCallback() {
        // Enabled only while no comment sheet, drawer or profile page is showing.
        backCallback.setEnabled(!commentSheetOpen && !drawerOpen && !profileVisible);
    }

    public final void updateCommentCount(VideoItem item) {
        // Only visible holders can be updated here; each is matched by comparing holder.path with
        // item.url.
        if (feedAdapter == null) return;
        if (feedList == null || item == null) return;
        for (int ci = 0; ci < feedList.getChildCount(); ci++) {
            View child = feedList.getChildAt(ci);
            RecyclerView.ViewHolder vh = feedList.getChildViewHolder(child);
            if (!(vh instanceof VideoFeedHolder)) continue;
            VideoFeedHolder holder = (VideoFeedHolder) vh;
            if (holder.path.equals(item.url)) {
                holder.commentCount.setText(String.valueOf(item.comments));
            }
        }
    }

    public final void toggleViewMode() {
        // A second call during a transition is ignored.
        if (modeTransitioning) return;
        modeTransitioning = true;
        // gridMode is flipped before the fade, so updateBackCallback and the layout code that
        // follows read the target mode.
        gridMode = !gridMode;
        updateBackCallback();
        fadeOutFeedThen(new MainActivityTask(this, 10));
        if (feedList != null) {
            // Posted 420 ms later, after the 140 ms fade in fadeOutFeedThen has finished.
            feedList.postDelayed(new MainActivityTask(this, 11), 420);
        }
    }

    public final void updateNavColors() {
        // The bottom nav gets its background only on the home tab in grid mode; everywhere else it
        // is transparent.
        if (gridMode && !profileVisible && !chartVisible && !messagesVisible) {
            bottomNav.setBackgroundResource(DrawableRes.bg_bottom_nav);
        } else {
            bottomNav.setBackgroundColor(0);
        }
        // Light style uses dark text. The inactive colour is the active colour at 0x80 alpha, so
        // unselected labels are drawn at about half opacity.
        boolean lightStyle = gridMode || profileActive || chartActive || messagesActive;
        int activeColor = lightStyle ? 0xFF16202A : 0xFFFFFFFF;
        int inactiveColor = lightStyle ? 0x8016202A : 0x80FFFFFF;
        homeNavLabel.setTextColor(tabIndex == 0 ? activeColor : inactiveColor);
        if (chartNavLabel != null) chartNavLabel.setTextColor(tabIndex == 1 ? activeColor : inactiveColor);
        if (messageNavLabel != null) messageNavLabel.setTextColor(tabIndex == 2 ? activeColor : inactiveColor);
        meNavLabel.setTextColor(tabIndex == 3 ? activeColor : inactiveColor);
        if (lightStyle) {
            // The plus button's background and icon tint follow the same light/dark choice as the
            // labels.
            plusButton.setBackgroundResource(DrawableRes.bg_plus_rect_dark);
            plusIcon.setColorFilter(0xFF16202A, PorterDuff.Mode.SRC_IN);
        } else {
            plusButton.setBackgroundResource(DrawableRes.bg_plus_rect);
            plusIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        }
        // Runs last, so the status and navigation bars follow the flags this method has just read.
        updateSystemBars();
    }

    public final void updateSystemBars() {
        // Unlike updateNavColors, chartActive is not part of this test.
        boolean lightMode = profileActive || gridMode || messagesActive;
        getWindow().setStatusBarColor(lightMode ? 0xFFFFFFFF : 0xFF0D0F14);
        getWindow().setNavigationBarColor(lightMode ? 0xFFFFFFFF : 0xFF0D0F14);
        // Light appearance gives dark system icons, so they stay readable on the white bar colour
        // chosen above.
        insetsController.setAppearanceLightStatusBars(lightMode);
        insetsController.setAppearanceLightNavigationBars(lightMode);
        if (topBar != null) {
            // The top bar follows only gridMode, not the active tab.
            if (gridMode) {
                topBar.setBackgroundColor(0xFFFFFFFF);
                tabLabel.setTextColor(0xFF16202A);
                searchButton.setColorFilter(0xFF16202A);
            } else {
                topBar.setBackgroundColor(0xFF0B0E13);
                tabLabel.setTextColor(0xFFF5F7FA);
                searchButton.setColorFilter(0xFFF5F7FA);
            }
        }
    }

    public final void updateTimeLabel(int position, int duration) {
        if (timeLabel == null) return;
        // Formats both values with formatTime as "position / duration".
        timeLabel.setText(formatTime(position) + " / " + formatTime(duration));
    }

    public final void applyViewMode() {
        if (feedList == null) return;
        // 切换形态前停掉所有可见的播放器
        for (int ci = feedList.getChildCount() - 1; ci >= 0; ci--) {
            // Goes through the children from last to first, pausing each video holder and saving
            // its progress.
            View child = feedList.getChildAt(ci);
            RecyclerView.ViewHolder vh = feedList.getChildViewHolder(child);
            if (vh instanceof VideoFeedHolder) ((VideoFeedHolder) vh).pauseAndSave();
        }
        // Clearing playingIndex to -1 stops playAt from ignoring the first item played after the
        // swap.
        playingHolder = null;
        playingIndex = -1;
        if (shimmerView != null) shimmerView.stopShimmer();
        // 记下切换前的位置，切换后滚回同一项
        int savedPos = -1;
        // GridLayoutManager extends LinearLayoutManager, so this check catches both modes and
        // gives the first visible position before the swap.
        final RecyclerView.LayoutManager lmSave = feedList.getLayoutManager();
        if (lmSave instanceof LinearLayoutManager)
            savedPos = ((LinearLayoutManager) lmSave).findFirstVisibleItemPosition();
        // 56 dp converted to pixels, used as the grid's top padding.
        int topOffsetPx = (int) (getResources().getDisplayMetrics().density * 56);
        // Removing the listener first means that adding it again in single-column mode never
        // leaves two copies attached.
        feedList.removeOnScrollListener(scrollListener);
        if (gridMode) {
            // 先解除 snap，避免 LayoutManager 被替换后 PagerSnapHelper 还挂着。
            if (snapAttached) {
                // attachToRecyclerView(null) is how the snap helper is detached.
                pagerSnap.attachToRecyclerView(null);
                snapAttached = false;
            }
            if (playingHolder != null) {
                playingHolder.pauseAndSave();
                playingHolder = null;
            }
            // A timed viewing in progress is reported before grid mode takes over.
            reportWatchTime();
            playingIndex = -1;
            // With no holder, resetProgress puts the bar into its placeholder state (max 1,
            // progress 0).
            resetProgress(null);
            if (seekBar != null) seekBar.setVisibility(View.GONE);
            if (pauseOverlay != null) pauseOverlay.setVisibility(View.GONE);
            if (timeLabel != null) timeLabel.setVisibility(View.INVISIBLE);
            feedList.setPadding(0, topOffsetPx, 0, 0);
            // The column count is read again here, so the grid follows the current device
            // configuration.
            int grids = DeviceUtil.getGridColumns(this);
            gridLoader.setSpanCount(grids);
            feedList.setLayoutManager(new GridLayoutManager(this, grids));
            // gridLoader is switched on only in grid mode and off in single-column mode.
            gridLoader.applySpan((GridLayoutManager) feedList.getLayoutManager());
            gridLoader.setActive(true);
            feedList.setAdapter(gridAdapter);
        } else {
            if (!snapAttached) {
                // Snapping makes each swipe stop on exactly one full-height item.
                pagerSnap.attachToRecyclerView(feedList);
                snapAttached = true;
            }
            if (seekBar != null) {
                // playingHolder was cleared above, so the bar again gets its placeholder state
                // before being shown dimmed.
                resetProgress(playingHolder);
                seekBar.setVisibility(View.VISIBLE);
                dimSeekBar();
            }
            feedList.setPadding(0, 0, 0, 0);
            feedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            gridLoader.setActive(false);
            feedList.setAdapter(feedAdapter);
            // The scroll listener is attached only in single-column mode.
            feedList.addOnScrollListener(scrollListener);
        }
        int fg = gridMode ? 0xFF16202A : 0xFFFFFFFF;
        if (tabLabel != null) tabLabel.setTextColor(fg);
        if (searchButton != null) searchButton.setColorFilter(fg);
        int bg = gridMode ? 0xFFFFFFFF : 0xFF0D0F14;
        feedList.setBackgroundColor(bg);
        feedContainer.setBackgroundColor(bg);
        updateNavColors();
        // The saved position is used again only if it is within the new adapter's item count;
        // otherwise the list keeps its default position.
        if (savedPos >= 0) {
            int limit = gridMode ? gridAdapter.getItemCount() : feedAdapter.getItemCount();
            if (savedPos < limit) feedList.scrollToPosition(savedPos);
        }
        updateBackCallback();
    }

    public final void setSeekMax(int dur) {
        // Does nothing before the bar exists; setMax runs only when the value changes.
        if (seekBar == null) return;
        videoDuration = dur;
        if (seekBar.getMax() != dur) seekBar.setMax(dur);
        // A hidden label is not redrawn; showSeekBar refreshes it when it appears.
        if (timeLabel != null && timeLabel.getVisibility() == View.VISIBLE) {
            updateTimeLabel(seekBar.getProgress(), dur);
        }
    }

    public final void resetCommentImage() {
        // Clears the attached image and brings back the button that picks one.
        pendingImagePath = "";
        if (commentPreview != null) {
            commentPreview.setVisibility(View.GONE);
            commentPreview.setImageDrawable(null);
        }
        if (commentImageButton != null) commentImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Request 1001 (login) resumes the tab the user was trying to open; request 1042 uploads the
     * picked comment image.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001：登录返回后继续打开原本要去的页面
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The profile request wins if both pending flags are set; only the flag that is used
            // gets cleared.
            if (pendingProfileOpen) {
                pendingProfileOpen = false;
                switchTab(3);
            } else if (pendingMessagesOpen) {
                pendingMessagesOpen = false;
                switchTab(2);
            }
        }
        // 1042：评论图片选择
        if (requestCode == 1042 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked image's Uri is uploaded, with MainCallbacks receiving the result.
            Toast.makeText(this, "图片上传中...", Toast.LENGTH_SHORT).show();
            ImageUploader.upload(this, data.getData(), new MainCallbacks(this));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fitting the decor to the system windows and clearing the fullscreen and translucent
        // flags keeps the content between the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(LayoutIds.activity_main);
        appContext = getApplicationContext();
        // Schedules both background notification workers each time the activity is created.
        ReviewNotifyWorker.schedule(this);
        MessageNotifyWorker.schedule(this);
        // On Android 13 (API 33) and later, POST_NOTIFICATIONS is a runtime permission, so it is
        // requested when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
        }
        // splashTask runs once, 5 s after creation; onDestroy removes it if it has not run yet.
        feedHandler.postDelayed(splashTask, 5000);
        insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so screenHeight is the whole display
        // height.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        feedContainer = (FrameLayout) findViewById(ViewIds.feed_container);
        FrameLayout profileContainer = (FrameLayout) findViewById(ViewIds.profile_container);
        FrameLayout chartContainer = (FrameLayout) findViewById(ViewIds.chart_container);
        FrameLayout messageContainer = (FrameLayout) findViewById(ViewIds.message_container);
        ViewGroup tabPager = (ViewGroup) findViewById(ViewIds.tab_pager);
        tabRow = (ViewGroup) findViewById(ViewIds.tab_row);
        if (tabRow != null) {
            // 每个页签占满一屏宽，整行按页签数横向排开
            int childCount = tabRow.getChildCount();
            for (int ti = 0; ti < childCount; ti++) {
                tabRow.getChildAt(ti).setLayoutParams(
                        new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            tabRow.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * childCount,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        topBar = (RelativeLayout) findViewById(ViewIds.top_bar);
        feedList = (RecyclerView) findViewById(ViewIds.rv_feed);
        int gridColumns = DeviceUtil.getGridColumns(this);
        // Starts with a grid layout to match gridMode = true; applyViewMode below installs the
        // adapter.
        feedList.setLayoutManager(new GridLayoutManager(this, gridColumns));
        feedList.setItemViewCacheSize(4);
        feedList.setBackgroundColor(0xFFFFFFFF);
        feedAdapter = new VideoFeedAdapter(this);
        gridAdapter = new FeedGridAdapter(this);
        // The same column count is given to the grid loader, so its span matches the layout
        // manager.
        gridLoader = new GridLoadMore(20, gridColumns);
        gridLoader.setOnChanged(new MainActivityTask(this, 2));
        gridLoader.attach(feedList, new MainCallbacks(this));
        scrollListener = new MainScrollListener(this);
        tabLabel = (TextView) findViewById(ViewIds.tv_tab);
        tabLabel.setOnClickListener(new MainClickListener(this, 10));
        searchButton = (ImageButton) findViewById(ViewIds.btn_search);
        searchButton.setOnClickListener(new MainClickListener(this, 11));
        plusButton = (FrameLayout) findViewById(ViewIds.btn_plus);
        plusIcon = (ImageView) findViewById(ViewIds.tv_plus);
        plusButton.setOnClickListener(new MainClickListener(this, 12));
        meNavLabel = (TextView) findViewById(ViewIds.nav_me);
        homeNavLabel = (TextView) findViewById(ViewIds.nav_home);
        bottomNav = (LinearLayout) findViewById(ViewIds.bottom_nav);
        chartNavLabel = (TextView) findViewById(ViewIds.nav_chart);
        chartNavLabel.setOnClickListener(new MainClickListener(this, 13));
        homeNavLabel.setOnClickListener(new MainClickListener(this, 14));
        meNavLabel.setOnClickListener(new MainClickListener(this, 15));
        messageNavLabel = (TextView) findViewById(ViewIds.nav_message);
        messageNavLabel.setOnClickListener(new MainClickListener(this, 16));
        // Sets the initial nav and system bar colours before any tab is opened.
        updateNavColors();
        // The open_messages extra is honoured only when logged in. It is posted, so the tab switch
        // runs after this creation pass finishes.
        if (getIntent() != null && getIntent().getBooleanExtra("open_messages", false)
                && AppUtils.isLoggedIn(this)) {
            messageNavLabel.post(new MainActivityTask(this, 5));
        }

        drawerView = (ViewGroup) findViewById(ViewIds.side_drawer);
        drawerScrim = drawerView.findViewById(ViewIds.drawer_scrim);
        drawerPanel = drawerView.findViewById(ViewIds.drawer_panel);
        drawerMenu = (LinearLayout) drawerView.findViewById(ViewIds.drawer_menu);
        drawerScrim.setOnClickListener(new MainClickListener(this, 0));
        // Only TextView children of the drawer menu get the shared click listener.
        for (int di = 0; di < drawerMenu.getChildCount(); di++) {
            View child = drawerMenu.getChildAt(di);
            if (child instanceof TextView) {
                child.setOnClickListener(new MainClickListener(this, 17));
            }
        }

        commentSheet = (ViewGroup) findViewById(ViewIds.comment_sheet);
        commentScrim = findViewById(ViewIds.comment_scrim);
        commentList = (RecyclerView) commentSheet.findViewById(ViewIds.rv_comments);
        commentInput = (EditText) commentSheet.findViewById(ViewIds.et_comment);
        commentTitle = (TextView) commentSheet.findViewById(ViewIds.tv_comment_title);
        ImageButton closeButton = (ImageButton) commentSheet.findViewById(ViewIds.btn_comment_close);
        TextView sendButton = (TextView) commentSheet.findViewById(ViewIds.btn_comment_send);
        replyCancelButton = (ImageButton) commentSheet.findViewById(ViewIds.btn_reply_cancel);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) commentSheet.getLayoutParams();
        // The sheet starts at half the screen height, hidden below the screen; openCommentSheet
        // sets its real height each time it opens.
        lp.height = screenHeight / 2;
        commentSheet.setLayoutParams(lp);
        commentSheet.setTranslationY(screenHeight / 2);
        commentSheet.setVisibility(View.GONE);
        commentScrim.setAlpha(0f);
        commentScrim.setVisibility(View.GONE);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter2(this);
        commentList.setAdapter(commentAdapter);
        commentScrim.setOnClickListener(new MainClickListener(this, 1));
        closeButton.setOnClickListener(new MainClickListener(this, 2));
        sendButton.setOnClickListener(new MainClickListener(this, 3));
        replyCancelButton.setOnClickListener(new MainClickListener(this, 4));
        commentImageButton = (ImageButton) commentSheet.findViewById(ViewIds.btn_comment_image);
        commentPreview = (CircleImageView) commentSheet.findViewById(ViewIds.iv_comment_preview);
        commentImageButton.setOnClickListener(new MainClickListener(this, 5));
        commentPreview.setOnClickListener(new MainClickListener(this, 6));
        // The layout must use DragDismissLayout for this sheet, or the cast fails. Dragging fades
        // the given scrim and runs the task when the sheet is dismissed.
        DragDismissLayout commentDrag = (DragDismissLayout) commentSheet;
        commentDrag.setScrim(commentScrim);
        commentDrag.setOnDismiss(new MainActivityTask(this, 3));

        saveSheet = (ViewGroup) findViewById(ViewIds.save_sheet);
        saveScrim = findViewById(ViewIds.save_scrim);
        saveSheet.setVisibility(View.GONE);
        saveScrim.setVisibility(View.GONE);
        saveScrim.setOnClickListener(new MainClickListener(this, 7));
        saveSheet.findViewById(ViewIds.save_to_album).setOnClickListener(new MainClickListener(this, 8));
        DragDismissLayout saveDrag = (DragDismissLayout) saveSheet;
        saveDrag.setScrim(saveScrim);
        saveDrag.setOnDismiss(new MainActivityTask(this, 4));

        // The back callback starts disabled, so back leaves the screen until an overlay or another
        // tab turns it on.
        backCallback = new BackPressedCallback(this, false, 1);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        draftsReceiver = new MainActivityReceiver(this);
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the drafts receiver.
        ContextCompat.registerReceiver(this, draftsReceiver,
                new IntentFilter("com.example.landelor.ACTION_DRAFTS_CHANGED"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        seekBar = (SeekBar) findViewById(ViewIds.seek_bar);
        shimmerView = (BufferingShimmerView) findViewById(ViewIds.shimmer);
        // mutate() gives this SeekBar its own copy of the thumb drawable, so the alpha changes in
        // showSeekBar and dimSeekBar do not reach other users of that drawable.
        if (seekBar.getThumb() != null) seekBar.setThumb(seekBar.getThumb().mutate());
        // Max 1 with progress 0 is the placeholder state for "no duration yet".
        seekBar.setMax(1);
        seekBar.setProgress(0);
        dimSeekBar();
        timeLabel = (TextView) findViewById(ViewIds.tv_time);
        timeLabel.setVisibility(View.INVISIBLE);
        pauseOverlay = (FrameLayout) findViewById(ViewIds.pause_overlay);
        pauseOverlay.setOnClickListener(new MainClickListener(this, 9));
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this, 0));
        // Starts the repeating progress task; onDestroy removes it.
        splashHandler.post(progressTask);

        // 通知点击进入时记下要打开的视频，列表加载完成后再定位
        if (getIntent() != null) {
            // Only a non-empty open_video extra is kept; open_comments is read only together with
            // it.
            String vid = getIntent().getStringExtra("open_video");
            if (vid != null && !vid.isEmpty()) {
                deepLinkVideoId = vid;
                deepLinkOpenComments = getIntent().getBooleanExtra("open_comments", false);
            }
        }

        // Nothing else hands the feed list its first (grid) adapter.
        applyViewMode();
        // Loading starts after applyViewMode, so the list already has its adapter when data
        // arrives.
        startLoading();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing the posted tasks stops them from running against a destroyed activity.
        feedHandler.removeCallbacks(splashTask);
        splashHandler.removeCallbacks(progressTask);
        // Unregisters the receiver registered in onCreate.
        if (draftsReceiver != null) {
            unregisterReceiver(draftsReceiver);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        // 已有 MainActivity 时直接打开通知中的视频
        if (intent != null) {
            // The activity already exists, so the video is opened right away instead of waiting
            // for a first load.
            String vid = intent.getStringExtra("open_video");
            if (vid != null && !vid.isEmpty()) {
                deepLinkVideoId = vid;
                deepLinkOpenComments = intent.getBooleanExtra("open_comments", false);
                openDeepLinkedVideo();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // When another tab is showing, nothing is paused here; switchTab already paused the video
        // and saved its state.
        if (profileVisible || chartVisible || messagesVisible) {
            resumeVideoPlaying = false;
            return;
        }
        // Only a loaded player on the home feed is handled; whether it was playing is remembered
        // for onResume.
        if (playingHolder != null && playingHolder.videoView != null && playingHolder.loaded) {
            if (playingHolder.videoView.isPlaying()) {
                resumeVideoPlaying = true;
                playingHolder.videoView.pause();
            } else {
                resumeVideoPlaying = false;
            }
            // 离开页面时保存一次播放进度
            try {
                // Saves the current position with the paused flag set to true; a failure is
                // ignored.
                int savedMs = playingHolder.videoView.getCurrentPosition();
                AppUtils.saveVideoProgress(playingHolder.path, savedMs, true);
            } catch (Exception ignored) {}
            return;
        }
        resumeVideoPlaying = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Playback is not touched while another tab is showing.
        if (profileVisible || chartVisible || messagesVisible) {
            resumeVideoPlaying = false;
            return;
        }
        // Playback is not restarted. If the video was playing before onPause, the play icon and
        // the bar are shown, so the user can resume it.
        if (!gridMode && playingHolder != null && playingHolder.videoView != null && playingHolder.loaded) {
            if (resumeVideoPlaying && !playingHolder.videoView.isPlaying()) {
                showPlayIcon();
                showSeekBar();
            }
        }
        // The flag is cleared on every resume, so a remembered state is never used twice.
        resumeVideoPlaying = false;
    }

    public final void hideCommentSheet() {
        // Calling this when the sheet is closed does nothing.
        if (!commentSheetOpen) return;
        commentSheetOpen = false;
        // The sheet slides down by its own height (screenHeight − peekHeight, as set in
        // openCommentSheet) over 240 ms, while the feed slides back to 0.
        int peekHeight = (int) (screenWidth * 0.75f);

        commentSheet.animate().translationY(screenHeight - peekHeight)
                .setDuration(240)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new MainActivityTask(this, 14))
                .start();
        commentScrim.animate().alpha(0f)
                .setDuration(240)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new MainActivityTask(this, 15))
                .start();
        feedContainer.animate().translationY(0f)
                .setDuration(240)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        // The back callback stays enabled while the profile page or the drawer still needs back to
        // close it.
        if (!profileVisible && !drawerOpen) backCallback.setEnabled(false);
    }

    public final void hideDrawer() {
        // Does nothing when the drawer is closed.
        if (!drawerOpen) return;
        int drawerWidth = drawerPanel.getWidth();
        // An unmeasured panel (width 0) is assumed to be half the screen wide, so it still slides
        // fully off to the right.
        if (drawerWidth <= 0) drawerWidth = screenWidth / 2;
        drawerPanel.animate().translationX(drawerWidth)
                .setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        drawerScrim.animate().alpha(0f)
                .setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new MainActivityTask(this, 6)).start();
    }

    public final void onDraftsChanged() {}

    public final void fadeOutFeedThen(Runnable action) {
        // With no list there is nothing to fade, so the mode is applied and the action runs at
        // once.
        if (feedList == null) {
            applyViewMode();
            action.run();
            return;
        }
        // Fades the list out and shrinks it to 97% over 140 ms before the end action runs.
        feedList.animate()
                .alpha(0f).scaleX(0.97f).scaleY(0.97f)
                .setDuration(140)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new androidx.constraintlayout.motion.widget.a_2(23, this, action))
                .start();
    }

    public final void dimSeekBar() {
        if (seekBar == null) return;
        // Returns early when the bar is already dimmed. Dimming sets the bar to 45% opacity, hides
        // the thumb and hides the time label; showSeekBar reverses these steps.
        if (seekBarDimmed) return;
        seekBarDimmed = true;
        seekBar.setAlpha(0.45f);
        if (seekBar.getThumb() != null) seekBar.getThumb().setAlpha(0);
        if (timeLabel != null) timeLabel.setVisibility(View.INVISIBLE);
    }

    public final String fetchAvatar(String userId) {
        // Blocking network call; Android forbids network access on the main thread, so callers
        // must run it in the background. It returns "" on a non-200 status or any error.
        try {
            String base = AppUtils.getServerUrl(this);
            URL url = new URL(base + "/api/users/" + URLEncoder.encode(userId, "UTF-8") + "/profile");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                // The "\\A" delimiter makes the Scanner return the whole body as one token; an
                // empty body becomes "{}".
                Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                String json = s.hasNext() ? s.next() : "{}";
                s.close();
                is.close();
                JSONObject obj = new JSONObject(json);
                // Example: "a.png" becomes base + "/a.png", "/a.png" becomes base + "/a.png", and
                // a value starting with "http" is returned as it is.
                String avatar = obj.optString("avatar", "");
                // 相对路径补全为完整地址
                return (!avatar.isEmpty() && !avatar.startsWith("http"))
                        ? base + (avatar.startsWith("/") ? "" : "/") + avatar : avatar;
            }
            conn.disconnect();
        } catch (Exception ignored) {}
        return "";
    }

    public final void switchTab(int index) {
        // Tapping the current tab again toggles grid and single-column mode on home and does
        // nothing on the other tabs.
        if (index == currentTab) {
            if (index == 0) toggleViewMode();
            return;
        }
        // 离开首页时暂停当前视频并保存进度
        if (currentTab == 0 && playingHolder != null && playingHolder.videoView != null && playingHolder.loaded) {
            // Remembers whether the video was playing, pauses it and saves its position, so
            // switchTab(0) can restore it later.
            try {
                if (playingHolder.videoView.isPlaying()) {
                    resumeVideoPlaying = true;
                    playingHolder.videoView.pause();
                } else {
                    resumeVideoPlaying = false;
                }
                AppUtils.saveVideoProgress(playingHolder.path, playingHolder.videoView.getCurrentPosition(),
                        !playingHolder.videoView.isPlaying());
            } catch (Exception ignored) {}
        }
        // The visible and active flags are set so that at most one of chart, messages or profile
        // is on, and none is on for home.
        currentTab = index;
        chartVisible = index == 1;
        chartActive = index == 1;
        messagesVisible = index == 2;
        messagesActive = index == 2;
        profileVisible = index == 3;
        profileActive = index == 3;
        tabIndex = index;
        // The playback controls are hidden on every tab switch; playAt or a resume shows them
        // again.
        if (seekBar != null) seekBar.setVisibility(View.GONE);
        if (pauseOverlay != null) pauseOverlay.setVisibility(View.GONE);
        if (timeLabel != null) timeLabel.setVisibility(View.INVISIBLE);

        if (profileVisible) {
            // Each page's fragment is created once and kept. commitNow attaches it at once, before
            // the row starts sliding.
            if (profileFragment == null) {
                profileFragment = new ProfileFragment();
                profileFragment.sharedHolder = new ActivityRef(this, 10);
                getSupportFragmentManager()
                        .beginTransaction().add(ViewIds.profile_container, profileFragment, "profile").commitNow();
            }
        } else if (chartVisible) {
            if (chartFragment == null) {
                chartFragment = new ChartHomeFragment();
                getSupportFragmentManager()
                        .beginTransaction().add(ViewIds.chart_container, chartFragment, "chart").commitNow();
            }
        } else if (messagesVisible && messagesFragment == null) {
            messagesFragment = new MessagesFragment();
            getSupportFragmentManager()
                    .beginTransaction().add(ViewIds.message_container, messagesFragment, "messages").commitNow();
        }

        if (tabRow != null) {
            // Any slide in progress is cancelled first. Example: index 2 on a 1080 px screen moves
            // the row to −2160.
            tabRow.animate().cancel();
            tabRow.animate().translationX(-index * screenWidth)
                    .setDuration(240)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        if (index == 0) {
            // pendingScrollIndex is used only if it is still within the adapter's item count.
            if (pendingScrollIndex >= 0 && feedAdapter != null
                    && pendingScrollIndex < feedAdapter.getItemCount()) {
                feedList.scrollToPosition(pendingScrollIndex);
            }
            // 回到首页时恢复离开前正在播放的视频
            if (!gridMode && playingHolder != null && playingHolder.videoView != null && playingHolder.loaded
                    && resumeVideoPlaying && !playingHolder.videoView.isPlaying()) {
                // Restarts only a video that was playing when home was left, then saves its
                // position with the paused flag false.
                try {
                    playingHolder.videoView.start();
                    AppUtils.saveVideoProgress(playingHolder.path,
                            playingHolder.videoView.getCurrentPosition(), false);
                    hidePauseOverlay();
                    dimSeekBar();
                } catch (Exception ignored) {}
            }
        }

        updateNavColors();
        updateSystemBars();
        // Enabled after every switch, so back is handled while on a tab page.
        backCallback.setEnabled(true);
    }

    public final void openDeepLinkedVideo() {
        // With no id waiting there is nothing to open.
        if (deepLinkVideoId == null || deepLinkVideoId.isEmpty()) return;
        if (currentTab != 0) {
            // Switches to home first, then posts a task 260 ms later and returns.
            switchTab(0);
            feedList.postDelayed(new MainActivityTask(this, 0), 260);
            return;
        }
        // If the feed is not loaded yet, the id is kept so it can be used after loading.
        if (feedItems == null || feedItems.isEmpty()) return;
        int[] found = {-1};
        for (int vi = 0; vi < feedItems.size(); vi++) {
            if (deepLinkVideoId.equals(((VideoItem) feedItems.get(vi)).id)) {
                found[0] = vi;
                break;
            }
        }
        int index = found[0];
        // An id that is not in the feed is dropped, together with its comments flag.
        if (index < 0) {
            deepLinkVideoId = null;
            deepLinkOpenComments = false;
            return;
        }
        // The request is consumed before navigating, so a later call cannot open the same video
        // twice.
        boolean openComments = deepLinkOpenComments;
        deepLinkVideoId = null;
        deepLinkOpenComments = false;
        if (gridMode) {
            // 宫格模式下先切换到单列再定位
            if (feedItems != null && index >= 0 && index < feedItems.size()) {
                // In grid mode the feed is switched to single column with the target as
                // pendingScrollIndex, and the follow-up is delayed to 560 ms so the mode change
                // can finish first.
                gridMode = false;
                pendingScrollIndex = index;
                fadeOutFeedThen(new MainTask(this, index, 0));
            }
            feedList.postDelayed(new ItemRefreshTask(this, openComments, index), 560);
            return;
        }
        // Already in single-column mode, so it scrolls straight to the item and runs the follow-up
        // after 350 ms.
        feedList.scrollToPosition(index);
        feedList.postDelayed(new ItemRefreshTask(this, index, openComments), 350);
    }

    public final void hidePauseOverlay() {
        // Fades the overlay out over 120 ms and then runs its end task.
        if (pauseOverlay == null) return;
        pauseOverlay.animate().alpha(0f).setDuration(120)
                .withEndAction(new MainActivityTask(this, 13)).start();
    }
}
