/*
 * Runs a full-screen, vertically paged video feed in which one item plays at a time, and stores
 * each video's playback position and paused flag by URL through AppUtils. onCreate reads the
 * intent extras into mode, userId, query and startId and measures the real screen size. It then
 * wires the feed list, seek bar, time label, pause overlay, comment sheet and save sheet, posts
 * layoutRunnable to the main handler and starts a background VideoFeedTask. playCenteredItem finds
 * the child closest to the list's centre and passes it to playItemAt, which sets currentHolder,
 * pauses the other visible items after saving their positions, and prefetches neighbouring items.
 * The comment sheet slides up over a scrim and enables backCallback while it is open; comment
 * loading, duration lookup and video saving run on separate threads.
 */
package com.ralvetix.landelor.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import tasks.FeedRunnable;

import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.ViewIds;

import app.landelor.support.AppUtils;

import app.callbacks.BackPressedCallback;
import app.callbacks.CacheLongClickListener;
import app.callbacks.CommentAdapter;
import app.callbacks.CommentHolder;
import app.callbacks.CommentItem;
import app.callbacks.DialogBuilder;
import app.callbacks.VideoFeedAdapter2;
import app.callbacks.VideoFeedCallbacks;
import app.callbacks.VideoFeedTask;
import app.callbacks.FeedScrollListener2;
import app.callbacks.VideoItemHolder;
import app.callbacks.PlaybackSeekListener;
import app.callbacks.VideoDurationTask;
import app.callbacks.VideoFeedClickListener;
import app.callbacks.VideoItem;
import app.callbacks.VideoPreloadCache;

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
import java.util.Scanner;

import org.json.JSONObject;

public class VideoFeedActivity extends AppCompatActivity {

    /**
     * Application context, set in onCreate. It is static, so it outlives the activity instance
     * that set it.
     */
    public static Context appContext;
    public static final HashMap cache = new HashMap();
    public ViewGroup commentSheet;
    public View commentScrim;
    public RecyclerView commentList;
    public CommentAdapter commentAdapter;
    public EditText commentInput;
    public ImageButton replyCancelButton;
    public TextView commentTitle;
    public VideoItem currentComment;
    public BackPressedCallback backCallback;
    public ViewGroup saveSheet;
    public View saveScrim;
    public VideoItem pendingSaveVideo;
    public String jumpChannelId;
    public String jumpVideoId;
    public RecyclerView feedList;
    public VideoFeedAdapter2 feedAdapter;
    public FeedScrollListener2 feedLoader;
    public int screenWidth;
    public int screenHeight;
    public VideoItemHolder currentHolder;
    public SeekBar seekBar;
    public BufferingShimmerView bufferingView;
    public FrameLayout pauseOverlay;
    public TextView timeText;
    public ArrayList items = new ArrayList();
    /**
     * Handed to VideoPreloadCache.preloadNeighbors together with currentIndex, so its order is
     * expected to match the feed's adapter positions.
     */
    public final ArrayList<VideoItem> playlist = new ArrayList<>();
    public final PagerSnapHelper snapHelper =
            new PagerSnapHelper();
    /**
     * Feed mode taken from the "mode" extra. "search" and "profile" show the read-only search bar;
     * every other mode hides it.
     */
    public String mode = "search";
    public String userId = "";
    public String query = "";
    public String startId = "";
    /**
     * -1 means nothing is selected yet. playItemAt returns early when asked for the current index,
     * and the -1 start lets the first real position through.
     */
    public int currentIndex = -1;
    /**
     * Set in onPause, read in onResume, and always cleared again in onResume, so it only spans a
     * single pause/resume pair.
     */
    public boolean playingBeforePause = false;
    public boolean hasLoaded = false;
    public final Handler mainHandler =
            new Handler(Looper.getMainLooper());
    public final HashMap avatarCache =
            new HashMap();
    public boolean loading = false;
    /**
     * Last duration in milliseconds passed to setDuration2. It is also copied into the seek bar's
     * max.
     */
    public int duration = 0;
    /**
     * Posted to mainHandler once at the end of onCreate.
     */
    public final FeedRunnable layoutRunnable =
            new FeedRunnable(this, 7);
    public int pageIndex = 0;
    public final ArrayList comments =
            new ArrayList();
    /**
     * Username the next comment replies to. Empty means a top-level comment; replyTo sets it and
     * showCommentSheet clears it.
     */
    public String replyToId = "";
    public String replyToName = "";
    /**
     * Lets hideCommentSheet ignore repeated calls, so the hide animations and the back-callback
     * change run once per open sheet.
     */
    public boolean commentSheetShown = false;

    /**
     * Switches the follow button between two looks: grey text on the followed background, or white
     * text on the pink background. Colours are ARGB ints.
     */
    public static void setFollowButtonState(
            VideoItemHolder holder, boolean followed) {
        if (followed) {
            holder.followButton.setText("已关注");
            holder.followButton.setBackgroundResource(
                    DrawableRes.bg_followed);
            holder.followButton.setTextColor(0xFF6B7280);
        } else {
            holder.followButton.setText("关注");
            holder.followButton.setBackgroundResource(
                    DrawableRes.bg_follow_pink);
            holder.followButton.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Shows the like count and tints the icon red when the comment is liked and light grey when it
     * is not.
     */
    public static void bindCommentLike(
            VideoFeedActivity activity,
            CommentHolder holder,
            CommentItem item) {
        holder.likeCountText.setText(
                String.valueOf(item.likes));
        holder.likeIcon.setColorFilter(
                item.liked ? 0xFFFF4D4D : 0xFFBBBBBB);
    }

    /**
     * A null view is ignored. Otherwise the view becomes clickable so it receives touches, and
     * long presses go to a CacheLongClickListener.
     */
    public static void consumeLongClicks(
            VideoFeedActivity activity, View view) {
        if (view != null) {
            view.setClickable(true);
            view.setOnLongClickListener(
                    new CacheLongClickListener(1));
        }
    }

    /**
     * Reverses dimSeekBar by restoring full bar alpha and an opaque thumb, then redraws the time
     * label from the current progress and max. mutate() keeps the alpha change from reaching other
     * views that share the same thumb drawable.
     */
    public static void resetSeekBar(
            VideoFeedActivity activity) {
        activity.seekBar.setAlpha(1f);
        if (activity.seekBar.getThumb() != null) {
            activity.seekBar.getThumb().mutate()
                    .setAlpha(255);
        }
        if (activity.timeText != null) {
            activity.timeText.setVisibility(View.VISIBLE);
            activity.updateTimeText(
                    activity.seekBar.getProgress(),
                    activity.seekBar.getMax());
        }
    }

    // Keeps the time label centred above the seek bar thumb, clamped to the parent.
    public static void positionTimeBubble(
            VideoFeedActivity activity, SeekBar sb) {
        // Before layout the bar has no width, so there is no thumb position to follow yet.
        if (sb.getWidth() <= 0) {
            return;
        }
        int max = sb.getMax();
        // A zero max would divide by zero, so the bubble is pinned to the track start instead.
        float frac = max > 0
                ? (float) sb.getProgress() / max
                : 0f;
        int trackW = sb.getWidth()
                - sb.getPaddingLeft()
                - sb.getPaddingRight();
        // Example: a 300 px bar with 10 px padding on each side has a 280 px track. At progress
        // 500 of 1000, frac is 0.5, so thumbX = 10 + 140 = 150. A 60 px label on a bar at x 0 then
        // lands at 120, clamped to between 0 and parentW - 60.
        int thumbX = sb.getPaddingLeft()
                + (int) (frac * trackW);
        float parentW =
                ((View) sb.getParent()).getWidth();
        float bubbleW =
                activity.timeText.getMeasuredWidth();
        // The measured width can still be zero if the label has not been measured, so the laid-out
        // width is used as a fallback.
        if (bubbleW <= 0f) {
            bubbleW = activity.timeText.getWidth();
        }
        float nx =
                sb.getX() + thumbX - bubbleW / 2f;
        nx = Math.max(0f, Math.min(nx,
                parentW - bubbleW));
        activity.timeText.setX(nx);
    }

    /**
     * Streams the HTTP body into file and returns that same file, using a 15 s connect timeout and
     * a 30 s read timeout. It returns null on any non-200 status or on any exception.
     */
    public static File downloadToFile(File file, String url) {
        try {
            HttpURLConnection conn =
                    (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode()
                    != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = in.read(buffer);
                    // read returns -1 at end of stream, so any non-positive count ends the copy.
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                conn.disconnect();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Truncates to whole seconds and never rolls minutes into hours. Example: 125400 ms is 125 s,
     * which formats as "2:05".
     */
    public static String formatTime(int ms) {
        int totalSec = ms / 1000;
        int min = totalSec / 60;
        int sec = totalSec % 60;
        return min + ":"
                + (sec < 10 ? "0" + sec : sec);
    }

    /**
     * Makes pos the active item. It does nothing for a negative position, a missing list or
     * adapter, or the position already current. Only attached children are examined, so if pos is
     * not laid out, currentIndex changes but currentHolder keeps its old value.
     */
    public final void playItemAt(int pos) {
        if (pos < 0 || feedList == null
                || feedAdapter == null) {
            return;
        }
        if (pos == currentIndex) {
            return;
        }
        // Recorded before the scan, so a second call for the same position returns early even if
        // no holder matched.
        currentIndex = pos;

        for (int i = 0;
                i < feedList.getChildCount();
                i = i + 1) {
            View v = feedList.getChildAt(i);
            RecyclerView.ViewHolder vh =
                    feedList.getChildViewHolder(v);
            if (!(vh instanceof VideoItemHolder)) {
                continue;
            }
            VideoItemHolder fvh =
                    (VideoItemHolder) vh;
            int adapterPos =
                    feedList.getChildAdapterPosition(v);
            if (adapterPos == pos) {
                currentHolder = fvh;

                // An empty URL skips all playback setup, but the pause-overlay decision below
                // still runs.
                if (!fvh.videoUrl.isEmpty()) {
                    // Both values are looked up by URL. The holder's isLongVideo field takes the
                    // stored paused flag, and that flag decides below whether playback starts.
                    long savedMs =
                            AppUtils.getFeedVideoProgress(
                                    fvh.videoUrl);
                    fvh.isLongVideo =
                            AppUtils.isFeedVideoPaused(
                                    fvh.videoUrl);

                    // Any stored progress makes the seek bar fully visible and shows the time
                    // label straight away.
                    if (savedMs > 0) {
                        resetSeekBar(fvh.feedAdapter
                                .activity);
                    }

                    // The first selection of a holder only marks it prepared and assigns the URI.
                    // Later selections act on the existing player by seeking, then pausing or
                    // starting.
                    if (!fvh.prepared) {
                        fvh.prepared = true;
                        // Only short resume positions are ignored.
                        fvh.durationMs =
                                savedMs > 1000 ? savedMs : -1;
                        // getPlaybackUrl picks the URL for the item, and getPlayableUri turns it
                        // into the Uri given to the player. A holder with no item gets a null URI.
                        VideoItem item = fvh.videoItem;
                        Uri playUri =
                                item == null ? null
                                        : VideoPreloadCache
                                        .getPlayableUri(
                                                fvh.feedAdapter.activity,
                                                VideoPreloadCache
                                                        .getPlaybackUrl(
                                                                fvh.feedAdapter
                                                                        .activity,
                                                                item));
                        fvh.video.setVideoURI(playUri);
                    } else {
                        // Uses the same 1 s threshold as the first-time path. A failed seek is
                        // ignored, and pause or play still goes ahead.
                        if (savedMs > 1000) {
                            try {
                                fvh.video.seekTo(
                                        (int) savedMs);
                            } catch (Exception e) {
                            }
                        }
                        // A video stored as paused stays paused. Any other video starts, and its
                        // cover image fades out.
                        if (fvh.isLongVideo) {
                            if (fvh.video.isPlaying()) {
                                fvh.video.pause();
                            }
                        } else {
                            if (!fvh.video.isPlaying()) {
                                fvh.video.start();
                                fvh.fadeCover();
                            }
                        }
                    }
                }

                // The overlay appears only for a holder flagged as paused whose durationMs is
                // negative. On a first selection, durationMs is negative when the saved resume
                // point was 1 s or less.
                if (fvh.isLongVideo
                        && fvh.durationMs < 0) {
                    showPauseOverlay();
                } else {
                    hidePauseOverlay();
                }
            } else {
                // Any other visible item that is still playing has its position saved with the
                // paused flag false before it is paused, so reselecting it later resumes playback.
                if (fvh.video.isPlaying()) {
                    try {
                        AppUtils.saveFeedVideoProgress(
                                fvh.videoUrl,
                                fvh.video
                                        .getCurrentPosition(),
                                false);
                    } catch (Exception e) {
                    }
                    fvh.video.pause();
                }
            }
        }

        // Gets the holders one position above and below ready before the user swipes to them.
        prefetchAdjacent(currentIndex);

        if (bufferingView != null) {
            bufferingView.stopShimmer();
        }

        // Runs after currentIndex is updated, so the neighbours are worked out from the new
        // position.
        VideoPreloadCache.preloadNeighbors(this,
                playlist, currentIndex);
    }

    /**
     * Fades the overlay in while scaling it from 60 % to full size over 160 ms. The time label
     * shows 0 as the current time while the bar's max is 1 or less, which means no real duration
     * is known yet.
     */
    public final void showPauseOverlay() {
        pauseOverlay.setAlpha(0f);
        pauseOverlay.setScaleX(0.6f);
        pauseOverlay.setScaleY(0.6f);
        pauseOverlay.setVisibility(View.VISIBLE);
        pauseOverlay.animate()
                .alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(160)
                .start();
        if (timeText != null) {
            timeText.setVisibility(View.VISIBLE);
            int max = seekBar.getMax();
            updateTimeText(
                    max > 1
                            ? seekBar.getProgress()
                            : 0,
                    seekBar.getMax());
        }
    }

    /**
     * Keeps the reply target until showCommentSheet resets it. The hint shows the nickname, and
     * focus moves to the input so the user can type at once.
     */
    public final void replyTo(String uname,
            String nick) {
        replyToId = uname;
        replyToName = nick;
        commentInput.setHint(
                "回复 @" + nick);
        if (replyCancelButton != null) {
            replyCancelButton.setVisibility(
                    View.VISIBLE);
        }
        commentInput.requestFocus();
    }

    /**
     * Only holders currently attached to the list are updated. Every visible holder whose videoUrl
     * equals item.url gets the new count, including duplicates.
     */
    public final void updateCommentCount(VideoItem item) {
        if (feedAdapter == null || feedList == null
                || item == null) {
            return;
        }
        for (int i = 0;
                i < feedList.getChildCount();
                i = i + 1) {
            View v = feedList.getChildAt(i);
            RecyclerView.ViewHolder vh =
                    feedList.getChildViewHolder(v);
            if (vh instanceof VideoItemHolder) {
                VideoItemHolder fvh =
                        (VideoItemHolder) vh;
                // Matching is by URL, not by adapter position.
                if (fvh.videoUrl.equals(item.url)) {
                    fvh.commentCount.setText(
                            String.valueOf(item.comments));
                }
            }
        }
    }

    /**
     * Example: 65000 and 200000 ms give "1:05 / 3:20".
     */
    public final void updateTimeText(
            int currentMs, int totalMs) {
        String cur = formatTime(currentMs);
        String tot = formatTime(totalMs);
        timeText.setText(cur + " / " + tot);
    }

    /**
     * Without a seek bar, nothing is recorded, not even duration.
     */
    public final void setDuration2(int ms) {
        if (seekBar == null) {
            return;
        }
        duration = ms;
        // setMax is skipped when the value has not changed.
        if (seekBar.getMax() != ms) {
            seekBar.setMax(ms);
        }
        // The label is redrawn only while it is visible, because dimSeekBar hides it.
        if (timeText != null
                && timeText.getVisibility()
                == View.VISIBLE) {
            updateTimeText(seekBar.getProgress(),
                    ms);
        }
    }

    /**
     * Returns at once unless the sheet is shown. Disabling backCallback hands the back key back to
     * default handling. The sheet and scrim animate together over 240 ms, and VideoFeedTask codes
     * 6 and 7 run when they finish.
     */
    public final void hideCommentSheet() {
        if (!commentSheetShown) {
            return;
        }
        commentSheetShown = false;
        if (backCallback != null) {
            backCallback.setEnabled(false);
        }
        // 0.75 × screenWidth is the same value showCommentSheet subtracts from screenHeight to
        // size the sheet. Example: on a 1080×2400 screen the value is 810, so the sheet is 1590 px
        // tall.
        final int SHEET_HEIGHT =
                (int) (screenWidth * 0.75f);

        // Slides the sheet down by its own height, back to the offset showCommentSheet animated it
        // up from.
        commentSheet.animate()
                .translationY(
                        screenHeight
                                - SHEET_HEIGHT)
                .setDuration(240)
                .setInterpolator(
                        new AccelerateDecelerateInterpolator())
                .withEndAction(
                        new VideoFeedTask(
                                this, 6))
                .start();
        commentScrim.animate()
                .alpha(0f)
                .setDuration(240)
                .setInterpolator(
                        new AccelerateDecelerateInterpolator())
                .withEndAction(
                        new VideoFeedTask(
                                this, 7))
                .start();
    }

    public final void onCommentSheetHidden() {
    }

    /**
     * Fades the bar to 45 % alpha, makes the thumb fully transparent and hides the time label.
     * resetSeekBar undoes all three.
     */
    public final void dimSeekBar() {
        seekBar.setAlpha(0.45f);
        if (seekBar.getThumb() != null) {
            seekBar.getThumb().mutate()
                    .setAlpha(0);
        }
        if (timeText != null) {
            timeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(
                savedInstanceState);
        // With decor fitting turned on and the fullscreen and translucent flags cleared, content
        // is laid out between the system bars rather than behind them.
        WindowCompat
                .setDecorFitsSystemWindows(
                        getWindow(),
                        true);
        getWindow()
                .clearFlags(
                        WindowManager
                                .LayoutParams
                                .FLAG_FULLSCREEN);
        getWindow()
                .clearFlags(
                        WindowManager
                                .LayoutParams
                                .FLAG_TRANSLUCENT_STATUS);
        getWindow()
                .clearFlags(
                        WindowManager
                                .LayoutParams
                                .FLAG_TRANSLUCENT_NAVIGATION);
        // Both bars get the same dark colour. Turning off light appearance below keeps the bar
        // icons light against it.
        getWindow()
                .setStatusBarColor(
                        0xFF0D0F14);
        getWindow()
                .setNavigationBarColor(
                        0xFF0D0F14);
        WindowInsetsControllerCompat
                ic =
                WindowCompat
                        .getInsetsController(
                                getWindow(),
                                getWindow()
                                        .getDecorView());
        if (ic != null) {
            ic.setAppearanceLightStatusBars(
                    false);
            ic.setAppearanceLightNavigationBars(
                    false);
        }
        setContentView(LayoutIds
                .activity_video_feed);

        // The application context is stored instead of the activity, so the static field does not
        // hold the activity itself.
        appContext =
                getApplicationContext();

        Intent intent =
                getIntent();
        // Each missing extra falls back to "search" or "", so later code can call equals and
        // isEmpty on these fields without null checks.
        mode = intent.getStringExtra("mode");
        if (mode == null) {
            mode = "search";
        }
        userId = intent
                .getStringExtra("user");
        if (userId == null) {
            userId = "";
        }
        query = intent
                .getStringExtra("query");
        if (query == null) {
            query = "";
        }
        startId = intent
                .getStringExtra("startId");
        if (startId == null) {
            startId = "";
        }
        jumpChannelId = intent
                .getStringExtra("jumpCid");
        if (jumpChannelId == null) {
            jumpChannelId = "";
        }
        String jvid =
                intent.getStringExtra("jumpVid");
        // jumpVid is used only when no startId was given, so an explicit startId wins.
        if (jvid != null && !jvid.isEmpty()
                && startId.isEmpty()) {
            startId = jvid;
        }

        DisplayMetrics dm =
                new DisplayMetrics();
        // getRealMetrics reports the full display, system bar areas included. The sheet sizes
        // below are based on these full dimensions.
        getWindowManager()
                .getDefaultDisplay()
                .getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        feedList = (RecyclerView)
                findViewById(ViewIds.rv_feed);
        feedList.setLayoutManager(
                new LinearLayoutManager(
                        this,
                        RecyclerView
                                .VERTICAL,
                        false));
        feedAdapter =
                new VideoFeedAdapter2(this);

        View backBtn = findViewById(
                ViewIds.btn_back);
        backBtn.setOnClickListener(
                new VideoFeedClickListener(
                        this,
                        0));

        final EditText et =
                (EditText) findViewById(
                        ViewIds.et_search);
        // In search and profile modes the field works as a non-editable tap target: it shows the
        // query and sends clicks to listener code 1. Other modes remove it from the layout.
        if ("search".equals(mode)
                || "profile".equals(mode)) {
            if (!query.isEmpty()) {
                et.setText(query);
            }
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setCursorVisible(false);
            et.setOnClickListener(
                    new VideoFeedClickListener(
                            this,
                            1));
        } else {
            et.setVisibility(View.GONE);
        }

        pauseOverlay =
                (FrameLayout)
                        findViewById(
                                ViewIds.pause_overlay);
        pauseOverlay.setOnClickListener(
                new VideoFeedClickListener(
                        this,
                        2));

        seekBar = (SeekBar)
                findViewById(
                        ViewIds.seek_bar);
        bufferingView =
                (BufferingShimmerView)
                        findViewById(
                                ViewIds.shimmer);
        timeText = (TextView)
                findViewById(
                        ViewIds.tv_time);
        // The feed opens with the label hidden and the bar dimmed until playback code resets them.
        timeText.setVisibility(
                View.INVISIBLE);
        dimSeekBar();
        seekBar.setOnSeekBarChangeListener(
                new PlaybackSeekListener(this, 2));

        commentSheet =
                (ViewGroup) findViewById(
                        ViewIds.comment_sheet);
        commentScrim =
                findViewById(
                        ViewIds.comment_scrim);
        commentList =
                (RecyclerView)
                        commentSheet
                                .findViewById(
                                        ViewIds.rv_comments);
        commentInput =
                (EditText)
                        commentSheet
                                .findViewById(
                                        ViewIds.et_comment);
        commentTitle =
                (TextView)
                        commentSheet
                                .findViewById(
                                        ViewIds.tv_comment_title);
        ImageButton commentClose =
                (ImageButton)
                        commentSheet
                                .findViewById(
                                        ViewIds.btn_comment_close);
        TextView commentSend =
                (TextView)
                        commentSheet
                                .findViewById(
                                        ViewIds.btn_comment_send);
        replyCancelButton =
                (ImageButton)
                        commentSheet
                                .findViewById(
                                        ViewIds.btn_reply_cancel);

        // Starts the comment sheet half a screen tall, pushed down by that same amount and gone
        // from view. showCommentSheet resizes it before each opening.
        FrameLayout.LayoutParams scp =
                (FrameLayout.LayoutParams)
                        commentSheet
                                .getLayoutParams();
        scp.height =
                screenHeight / 2;
        commentSheet.setLayoutParams(scp);
        commentSheet.setTranslationY(
                screenHeight / 2);
        commentSheet.setVisibility(
                View.GONE);
        commentScrim.setAlpha(0f);
        commentScrim.setVisibility(
                View.GONE);

        commentList.setLayoutManager(
                new LinearLayoutManager(
                        this));
        commentAdapter =
                new CommentAdapter(this);
        commentList.setAdapter(
                commentAdapter);

        commentScrim.setOnClickListener(
                new VideoFeedClickListener(
                        this,
                        3));
        commentClose.setOnClickListener(
                new VideoFeedClickListener(
                        this,
                        4));
        commentSend.setOnClickListener(
                new VideoFeedClickListener(
                        this,
                        5));
        replyCancelButton
                .setOnClickListener(
                        new VideoFeedClickListener(
                                this,
                                6));

        // The cast assumes the comment_sheet view in the layout is a DragDismissLayout. Dragging
        // it away runs VideoFeedTask code 1, and the scrim is linked to the sheet.
        DragDismissLayout commentDrag =
                (DragDismissLayout)
                        commentSheet;
        commentDrag.setScrim(commentScrim);
        commentDrag.setOnDismiss(
                new VideoFeedTask(this, 1));

        saveSheet =
                (ViewGroup)
                        findViewById(
                                ViewIds.save_sheet);
        saveScrim =
                findViewById(
                        ViewIds.save_scrim);
        saveSheet.setVisibility(
                View.GONE);
        saveScrim.setVisibility(
                View.GONE);
        saveScrim.setOnClickListener(
                new VideoFeedClickListener(
                        this,
                        7));
        saveSheet
                .findViewById(
                        ViewIds.save_to_album)
                .setOnClickListener(
                        new VideoFeedClickListener(
                                this,
                                8));
        DragDismissLayout saveDrag =
                (DragDismissLayout)
                        saveSheet;
        saveDrag.setScrim(saveScrim);
        saveDrag.setOnDismiss(
                new VideoFeedTask(this, 0));

        // Registered disabled, so the back key behaves normally until showCommentSheet enables the
        // callback.
        backCallback = new BackPressedCallback(this, false, 6);
        getOnBackPressedDispatcher()
                .addCallback(this, backCallback);

        // Posted after every view above has been found and configured, so the runnable can use
        // them. The background thread starts last.
        mainHandler.post(
                layoutRunnable);
        new Thread(
                new VideoFeedTask(this, 3))
                .start();
    }

    /**
     * Records whether the active video was playing, pauses it and saves its position. The paused
     * flag saved is the opposite of playingBeforePause, so a video the user had paused is restored
     * as paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (currentHolder != null
                && currentHolder.video != null
                && currentHolder.prepared) {
            if (currentHolder.video.isPlaying()) {
                playingBeforePause = true;
                currentHolder.video.pause();
            } else {
                playingBeforePause = false;
            }
            // A failure reading the position is ignored, and the pause itself has already
            // happened.
            try {
                int pos =
                        currentHolder.video
                                .getCurrentPosition();
                AppUtils.saveFeedVideoProgress(
                        currentHolder.videoUrl,
                        pos,
                        !playingBeforePause);
            } catch (Exception e) {
            }
        } else {
            playingBeforePause = false;
        }
    }

    /**
     * Restarts only a video that onPause found playing. Its position is saved as not paused, the
     * overlay is hidden and the bar is dimmed, matching normal playback.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (currentHolder != null
                && currentHolder.video != null
                && currentHolder.prepared
                && playingBeforePause) {
            if (!currentHolder.video.isPlaying()) {
                try {
                    currentHolder.video.start();
                    currentHolder.fadeCover();
                    int pos =
                            currentHolder.video
                                    .getCurrentPosition();
                    AppUtils.saveFeedVideoProgress(
                            currentHolder.videoUrl,
                            pos, false);
                    hidePauseOverlay();
                    dimSeekBar();
                } catch (Exception e) {
                }
            }
        }
        // Cleared every time so the flag never carries over to a later resume.
        playingBeforePause = false;
    }

    /**
     * Makes a blocking request to the server's profile endpoint for the URL-encoded username, with
     * 5 s timeouts. It returns the avatar URL, or "" on a non-200 response or any error. Android
     * forbids network calls on the main thread, so callers must run it elsewhere.
     */
    public final String fetchAvatarUrl(String username) {
        try {
            String cloud = AppUtils.getServerUrl(this);
            URL url = new URL(cloud
                    + "/api/users/"
                    + URLEncoder.encode(username,
                    "UTF-8") + "/profile");
            HttpURLConnection conn =
                    (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode()
                    == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                // The "\A" delimiter makes the whole stream one token. An empty body becomes "{}",
                // so the JSON parse still succeeds.
                Scanner s = new Scanner(in,
                        "UTF-8").useDelimiter("\\A");
                String body = s.hasNext()
                        ? s.next() : "{}";
                s.close();
                in.close();

                JSONObject obj =
                        new JSONObject(body);
                String avatarUrl =
                        obj.optString("avatar", "");
                // A relative avatar path is joined to the server URL with exactly one slash: both
                // "img/a.png" and "/img/a.png" become the server URL plus "/img/a.png". Absolute
                // http(s) values are returned as they are.
                if (!avatarUrl.isEmpty()
                        && !avatarUrl.startsWith("http")) {
                    avatarUrl = cloud
                            + (avatarUrl.startsWith("/") ? "" : "/")
                            + avatarUrl;
                }
                return avatarUrl;
            }
            conn.disconnect();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Fades the overlay out over 120 ms, then runs VideoFeedTask code 2.
     */
    public final void hidePauseOverlay() {
        pauseOverlay.animate()
                .alpha(0f)
                .setDuration(120)
                .withEndAction(
                        new VideoFeedTask(this, 2))
                .start();
    }

    public final void saveVideo() {
        VideoItem vi =
                pendingSaveVideo;
        if (vi == null) {
            return;
        }
        // The trimmed nickname comes first, then the trimmed author. If both are blank, a fixed
        // placeholder name is used.
        String author =
                vi.nickname == null ? ""
                        : vi.nickname
                        .trim();
        if (author.isEmpty()) {
            author =
                    vi.author == null ? ""
                            : vi.author
                            .trim();
        }
        final String artistText =
                "@".concat(author.isEmpty()
                        ? "用户" : author);
        Toast.makeText(this,
                "正在保存…",
                Toast.LENGTH_SHORT).show();
        new Thread(new androidx.room.e_2((Object) this, (Object) vi.url,
                (Object) artistText, 22)).start();
    }

    /**
     * Opens the comment sheet for vi. It enables the back callback, sizes the sheet and slides it
     * up while the scrim fades in over 280 ms. It then resets the input and reply target and loads
     * comments on a background thread.
     */
    public final void showCommentSheet(
            VideoItem vi) {
        currentComment = vi;
        commentSheetShown = true;
        if (backCallback != null) {
            backCallback.setEnabled(true);
        }
        // Example: on a 1080×2400 screen the value is 810, so the sheet is 1590 px tall and starts
        // 1590 px down, fully below its final spot.
        final int SHEET_HEIGHT =
                (int) (screenWidth * 0.75f);
        final int SCRIM_HEIGHT =
                (screenHeight - SHEET_HEIGHT)
                        / 2;

        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams)
                        commentSheet
                                .getLayoutParams();
        lp.height =
                screenHeight - SHEET_HEIGHT;
        commentSheet.setLayoutParams(lp);

        commentScrim.setVisibility(
                View.VISIBLE);
        commentSheet.setVisibility(
                View.VISIBLE);
        commentScrim.setAlpha(0f);
        commentSheet.setTranslationY(
                screenHeight - SHEET_HEIGHT);

        commentScrim.animate()
                .alpha(1f)
                .setDuration(280)
                .setInterpolator(
                        new AccelerateDecelerateInterpolator())
                .start();
        commentSheet.animate()
                .translationY(0)
                .setDuration(280)
                .setInterpolator(
                        new AccelerateDecelerateInterpolator())
                .start();

        // The title count comes from the item's own comments field, not from the loaded list.
        commentTitle.setText(
                "评论 "
                        + vi.comments);
        // Each opening starts as a top-level comment; an earlier reply target does not carry over.
        commentInput.setText("");
        replyToId = "";
        replyToName = "";
        commentInput.setHint("说点什么…");
        if (replyCancelButton != null) {
            replyCancelButton.setVisibility(
                    View.GONE);
        }
        // The load task gets the item's id and a VideoFeedCallbacks with code 1 to handle the
        // result.
        if (currentComment != null) {
            VideoFeedCallbacks onLoaded = new VideoFeedCallbacks(this, 1);
            new Thread(
                    new androidx.room.e_2(this, currentComment.id, onLoaded, 7))
                    .start();
        }
    }

    /**
     * Picks the child whose vertical centre is closest to the list's centre. Example: with a 2000
     * px list (centre 1000) and children centred at 400 and 2400, the distances are 600 and 1400,
     * so the first child wins.
     */
    public final void playCenteredItem() {
        int bestPos = -1;
        if (feedList != null) {
            // Before layout the height is 0, so nothing is chosen.
            int center = feedList.getHeight() / 2;
            if (center > 0) {
                int bestDist = Integer.MAX_VALUE;
                for (int i = 0;
                        i < feedList.getChildCount();
                        i = i + 1) {
                    View v = feedList.getChildAt(i);
                    int vc = v.getTop()
                            + v.getHeight() / 2;
                    int d = Math.abs(vc - center);
                    // Strictly less than, so on a tie the earlier child wins.
                    if (d < bestDist) {
                        bestDist = d;
                        bestPos = feedList
                                .getChildAdapterPosition(v);
                    }
                }
            }
        }
        // A winning child with no adapter position (-1) is skipped here.
        if (bestPos >= 0) {
            playItemAt(bestPos);
        }
    }

    /**
     * Calls prepareVideo on the holders at pos - 1 and pos + 1. Positions outside the adapter, or
     * not bound to a view right now, are skipped.
     */
    public final void prefetchAdjacent(int pos) {
        if (feedList == null
                || feedAdapter == null || pos < 0) {
            return;
        }
        // Checks the item above first, then the item below.
        int[] dirs = {pos - 1, pos + 1};
        for (int i = 0; i < 2; i = i + 1) {
            int adj = dirs[i];
            if (adj < 0
                    || adj >= feedAdapter
                    .getItemCount()) {
                continue;
            }
            RecyclerView.ViewHolder vh =
                    feedList
                            .findViewHolderForAdapterPosition(
                                    adj);
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // and the instanceof test fails on null.
            if (vh instanceof VideoItemHolder) {
                ((VideoItemHolder) vh)
                        .prepareVideo();
            }
        }
    }

    /**
     * Asks the user to log in. The positive button is wired to VideoFeedCallbacks code 0, and the
     * negative button gets no handler.
     */
    public final void showLoginDialog() {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.title = "需要登录";
        dialog.message = "请先登录账号，才能点赞或评论。";
        VideoFeedCallbacks onLogin = new VideoFeedCallbacks(this, 0);
        dialog.positiveText = "去登录";
        dialog.positiveStyle = onLogin;
        dialog.negativeText = "取消";
        dialog.negativeStyle = null;
        dialog.show();
    }

    /**
     * Ignores a null holder or URL. It uses the player's own duration when it is already known,
     * and otherwise looks it up on a background VideoDurationTask.
     */
    public final void loadDuration(VideoItemHolder h) {
        if (h == null || h.videoUrl == null) {
            return;
        }
        // VideoView reports -1 when not prepared, and a throw also leaves 0, so both cases fall
        // through to the background lookup.
        int saved = 0;
        try {
            saved = h.video.getDuration();
        } catch (Exception e) {
        }
        // Only a positive duration counts as known.
        if (saved > 0) {
            setDuration2(saved);
            return;
        }
        new Thread(
                new VideoDurationTask(1, h, this)
        ).start();
    }

    // Copies the file into the shared gallery (DCIM/Landelor) through MediaStore.
    public final Uri saveToGallery(File file) {
        // Returns the new gallery Uri, or null if the insert or the copy fails.
        ContentResolver resolver = getContentResolver();
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("_display_name", file.getName());
            values.put("mime_type", "video/mp4");
            values.put("relative_path", "DCIM/Landelor");
            // MediaStore keeps a pending entry hidden from other apps until the flag is cleared
            // after the copy.
            values.put("is_pending", Integer.valueOf(1));
            uri = resolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // A null insert means no gallery entry was created, so there is nothing to copy into
            // or clean up.
            if (uri == null) {
                return null;
            }
            try (OutputStream out = resolver.openOutputStream(uri);
                    InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            }
            // Clearing the pending flag makes the finished file visible in the gallery.
            values.clear();
            values.put("is_pending", Integer.valueOf(0));
            resolver.update(uri, values, null, null);
            return uri;
        } catch (Exception e) {
            // A failure after the insert deletes the row, so no half-written entry stays in the
            // gallery.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }
}
