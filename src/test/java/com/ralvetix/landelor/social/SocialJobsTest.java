/*
 * Runs the social screens against the test server, logged in as bob, with WorkManager in test mode
 * and every media source given a 2000 ms duration. Each test drives a screen through clicks and
 * text input, then checks the server's own JSON through get. holderAt lays out a RecyclerView
 * before asking it for a holder, and the two clickText methods find a view by its exact text. The
 * tests rely on the server holding three approved videos, v1 to v3, and three comments on v1 with
 * carol's second.
 */
package com.ralvetix.landelor.social;

import static com.ralvetix.landelor.testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.callbacks.CommentItem;
import app.callbacks.VideoFeedHolder;
import app.callbacks.VideoItem;
import app.callbacks.VideoItemHolder;
import app.core.ViewIds;

import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.ProfileSetupActivity;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.ServerApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The social jobs run from their screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // WorkManager is set up in test mode before any screen starts, so the app's WorkManager
        // calls run against the test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Logs bob in, so the screens' requests are made as that user.
        TestServer.loginAs(server, "bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server's plain JSON at path (no X-Enc). */
    private JSONObject get(String path) throws Exception {
        // The body is trimmed so that its first character decides between array and object; an
        // array becomes {"list": [...]}, so callers get a JSONObject either way.
        String body = ServerApi.get(server.url() + path).body.trim();
        return body.startsWith("[") ? new JSONObject().put("list", new JSONArray(body)) : new JSONObject(body);
    }

    private JSONObject serverVideo(String id) throws Exception {
        JSONArray all = get("/videos.json").getJSONArray("list");
        // Scans /videos.json for the id and returns null when it is absent.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        return null;
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView rv, int pos) {
        // Layout at 1080×1920 makes the RecyclerView bind holders; before layout none exist to
        // return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /**
     * Searches the dialog's whole window, so buttons and list rows are found alike.
     */
    private static void clickText(Dialog d, String text) {
        clickText(d.getWindow().getDecorView(), text);
    }

    private static boolean clickText(View v, String text) {
        // Search is depth first. A matching TextView returns what performClick returns, so a match
        // without a click listener gives false and the search goes on to later siblings.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three items means the server's three approved videos have arrived.
        waitFor(() -> main.feedItems != null && main.feedItems.size() == 3);
        return main;
    }

    @Test
    public void homeFeedGridToListLikeAndSpeed() throws Exception {
        MainActivity main = startMain();
        // The server's three approved videos, newest first, plus the paging footer.
        assertEquals("v3", ((VideoItem) main.feedItems.get(0)).id);
        assertEquals(4, main.gridAdapter.getItemCount());
        holderAt(main.feedList, 0).itemView.performClick();
        // Clicking a grid cell swaps the list to feedAdapter and starts playback, which sets
        // playingHolder.
        waitFor(() -> main.feedList.getAdapter() == main.feedAdapter && main.playingHolder != null);
        VideoFeedHolder h = (VideoFeedHolder) holderAt(main.feedList, 0);
        // Following the author (carol, shown as Carol) from the list.
        h.followButton.performClick();
        // The follow is checked on carol's server profile, read with bob's token.
        waitFor(() -> get("/api/users/carol/profile?token=" + server.tokenFor("bob")).getBoolean("is_following"));
        h.likeButton.performClick();
        // The count shows 1 right after the click, before the server has recorded the like.
        assertEquals("1", h.likeCount.getText().toString());
        waitFor(() -> serverVideo("v3").getJSONArray("liked_users").toString().contains("bob"));
        // startLoading reloads the feed, so likedByMe and likes now come from the server.
        main.startLoading();
        waitFor(() -> ((VideoItem) main.feedItems.get(0)).likedByMe);
        assertEquals(1, ((VideoItem) main.feedItems.get(0)).likes);

        // A long press opens the speed dialog, and choosing 1.5x sets the holder's speed.
        h.cropView.performLongClick();
        clickText(ShadowDialog.getLatestDialog(), "1.5x");
        assertEquals(1.5f, h.speed, 0f);
        // A long press on the right quarter plays at 2x until the finger lifts.
        h.cropView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, h.cropView.getWidth() * 0.9f, 10, 0));
        assertTrue(h.dragging);
        // Running longPressRunnable directly performs the long-press action at once instead of
        // waiting out its delay.
        h.longPressRunnable.run();
        assertEquals(2f, h.speed, 0f);
        // Lifting the finger returns to 1.5x, the speed chosen before, not 1x.
        h.cropView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 400, android.view.MotionEvent.ACTION_UP, h.cropView.getWidth() * 0.9f, 10, 0));
        assertEquals(1.5f, h.speed, 0f);
        // Scrolling a page on plays the next video.
        main.feedList.scrollBy(0, main.feedList.getHeight());
        assertEquals(1, main.playingIndex);
    }

    /**
     * Writes the decoded Base64 bytes to a.png in the cache dir; the tests pass that file's Uri
     * wherever an image is picked.
     */
    private File png() throws Exception {
        File png = new File(app.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        return png;
    }

    @Test
    public void homeCommentWithImageAndCommentLike() throws Exception {
        MainActivity main = startMain();
        // The feed is newest first, so grid position 2 is v1, the video whose comments are checked
        // below.
        holderAt(main.feedList, 2).itemView.performClick();
        waitFor(() -> main.feedList.getAdapter() == main.feedAdapter);
        ((VideoFeedHolder) holderAt(main.feedList, 2)).commentButton.performClick();
        // The three items are v1's existing comments on the server.
        waitFor(() -> main.tempItems.size() == 3);
        // The image button shows on the home comment sheet; VideoFeedActivity's sheet in the
        // profile test hides it.
        assertEquals(View.VISIBLE, main.commentImageButton.getVisibility());
        main.commentImageButton.performClick();
        // The picker's intent is answered with the PNG's file Uri.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png())));
        waitFor(() -> !main.pendingImagePath.isEmpty());
        main.commentInput.setText("With a picture");
        main.findViewById(ViewIds.btn_comment_send).performClick();
        // The new comment is the fourth and sits last in the server's list, with its text and a
        // non-empty image field.
        waitFor(() -> get("/api/videos/v1/comments").getInt("count") == 4);
        JSONObject posted = get("/api/videos/v1/comments").getJSONArray("comments").getJSONObject(3);
        assertEquals("With a picture", posted.getString("text"));
        assertFalse(posted.getString("image").isEmpty());
        // Like carol's comment from the sheet's list.
        int pos = 0;
        while (!"carol".equals(((CommentItem) main.tempItems.get(pos)).user)) pos++;
        ((app.callbacks.CommentViewHolder) holderAt(main.commentList, pos)).likeButton.performClick();
        // Server index 1 is carol's comment, so its likes go to 1.
        waitFor(() -> get("/api/videos/v1/comments").getJSONArray("comments").getJSONObject(1).getInt("likes") == 1);
    }

    @Test
    public void jumpToACommentOpensItsVideoComments() throws Exception {
        // The id of v1's second comment is passed as jumpCid.
        String cid = get("/api/videos/v1/comments").getJSONArray("comments").getJSONObject(1).getString("id");
        VideoFeedActivity a = startFeed("search", "jumpCid", cid, "v1");
        assertEquals("v1", a.playlist.get(a.currentIndex).id);
        // The feed starts on v1 and opens its comment sheet by itself, with the three comments
        // loaded.
        waitFor(() -> a.commentSheetShown && a.comments.size() == 3);
        assertEquals(cid, a.jumpChannelId);
    }

    private VideoFeedActivity startFeed(String mode, String extraKey, String extra, String startId) throws Exception {
        // mode, one extra (user, query or comment id) and startId, the video to open on, are all
        // passed in the intent.
        Intent i = new Intent(app, VideoFeedActivity.class).putExtra("mode", mode).putExtra(extraKey, extra).putExtra("startId", startId);
        VideoFeedActivity a = Robolectric.buildActivity(VideoFeedActivity.class, i).setup().get();
        // hasLoaded is set once the playlist is in.
        waitFor(() -> a.hasLoaded);
        return a;
    }

    @Test
    public void profileSubsetFeedCommentsPostReplyAndLike() throws Exception {
        VideoFeedActivity a = startFeed("profile", "user", "alice", "v1");
        // Profile mode for alice lists one video, v1.
        assertEquals(1, a.playlist.size());
        VideoItemHolder h = (VideoItemHolder) holderAt(a.feedList, 0);
        h.commentButton.performClick();
        waitFor(() -> a.comments.size() == 3);
        // This comment sheet has no image button.
        assertEquals(View.GONE, a.findViewById(ViewIds.btn_comment_image).getVisibility());
        a.commentInput.setText("Great run");
        String firstId;
        // The server holds its answers, so the new row has no id yet when the reply (tap the next
        // row, then send) goes.
        synchronized (server) {
            a.findViewById(ViewIds.btn_comment_send).performClick();
            // Row 1 is read and then tapped, so the second send is a reply to it.
            firstId = ((CommentItem) a.comments.get(1)).id;
            holderAt(a.commentList, 1).itemView.performClick();
            a.commentInput.setText("Thanks");
            a.findViewById(ViewIds.btn_comment_send).performClick();
        }
        // Five comments: the three existing ones, the new comment and the reply.
        waitFor(() -> get("/api/videos/v1/comments").getInt("count") == 5);
        a.hideCommentSheet();
        h.commentButton.performClick();
        // Reopening the sheet reloads the comments from the server.
        waitFor(() -> a.comments.size() == 5);
        JSONArray list = get("/api/videos/v1/comments").getJSONArray("comments");
        // The two posts may reach the server in either order, so the reply is at index 4 or 3.
        JSONObject reply = list.getJSONObject("Thanks".equals(list.getJSONObject(4).getString("text")) ? 4 : 3);
        assertTrue(list.toString().contains("Great run"));
        // reply_to on the server matches the id the test read from row 1.
        assertEquals(firstId, reply.getString("reply_to"));
        assertEquals("Thanks", reply.getString("text"));
        // Like the second comment (carol's): the server counts it and it comes back liked.
        int pos = 0;
        while (!"carol".equals(((CommentItem) a.comments.get(pos)).user)) pos++;
        ((app.callbacks.CommentHolder) holderAt(a.commentList, pos)).likeButton.performClick();
        waitFor(() -> get("/api/videos/v1/comments").getJSONArray("comments").getJSONObject(1).getInt("likes") == 1);
    }

    @Test
    public void deleteOwnCommentAndReviewerVideoDeleteIsProposal() throws Exception {
        // The static cache is cleared so this feed loads fresh from the server.
        VideoFeedActivity.cache.clear();
        VideoFeedActivity a = startFeed("search", "query", "", "v1");
        VideoItemHolder h = (VideoItemHolder) holderAt(a.feedList, a.currentIndex);
        // bob follows alice on the server, so her video shows the followed state.
        waitFor(() -> "已关注".contentEquals(h.followButton.getText()));
        h.commentButton.performClick();
        waitFor(() -> a.comments.size() == 3);
        // Row 0 is bob's own comment. Its long-press menu offers 删除评论 (Delete comment), which is
        // confirmed with 确定 (OK).
        holderAt(a.commentList, 0).itemView.performLongClick();
        clickText(ShadowDialog.getLatestDialog(), "删除评论");
        clickText(ShadowDialog.getLatestDialog(), "确定");
        // The server drops to two comments first, and then the sheet does too.
        waitFor(() -> get("/api/videos/v1/comments").getInt("count") == 2);
        waitFor(() -> a.comments.size() == 2);

        // alice is logged in for the second half; her 删除视频 (Delete video) on v2 files a review
        // proposal.
        TestServer.loginAs(server, "alice");
        VideoFeedActivity b = startFeed("search", "query", "", "v2");
        ((VideoItemHolder) holderAt(b.feedList, b.currentIndex)).cropFrame.performLongClick();
        clickText(ShadowDialog.getLatestDialog(), "删除视频");
        clickText(ShadowDialog.getLatestDialog(), "确定");
        waitFor(() -> get("/api/review/proposals?token=" + server.tokenFor("alice")).toString().contains("v2"));
        // v2 is still on the server after the delete.
        assertTrue(serverVideo("v2") != null);
    }

    /** The device gallery's MediaStore: every insert gets row 1. */
    public static class Gallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * insert returns the collection Uri plus /1, the Uri whose output stream
         * saveVideoToGallery registers; update reports one row, delete none, query a null cursor
         * and getType video/mp4.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return android.net.Uri.withAppendedPath(uri, "1"); }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 1; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public String getType(android.net.Uri u) { return "video/mp4"; }
    }

    @Test
    public void saveVideoToGallery() throws Exception {
        // The authority "media" is MediaStore's, so the app's MediaStore inserts resolve to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        VideoFeedActivity a = startFeed("search", "query", "", "v2");
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        // Bytes the app writes to that .../1 Uri land in saved.
        shadowOf(a.getContentResolver()).registerOutputStream(
                android.net.Uri.withAppendedPath(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        ((VideoItemHolder) holderAt(a.feedList, a.currentIndex)).cropFrame.performLongClick();
        // 保存至相册 is Save to album; the toast 已保存到相册 (Saved to album) marks the end of the save.
        clickText(ShadowDialog.getLatestDialog(), "保存至相册");
        waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // Without a device codec the watermark step falls back to the server's original video.
        assertEquals(ServerApi.get(serverVideo("v2").getString("url")).body.length(), saved.toString("UTF-8").length());
    }

    @Test
    public void followFromProfileAndItsWorks() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("username", "carol")).setup().get();
        // Waits for both the display name and carol's one work.
        waitFor(() -> "Carol".contentEquals(p.nameText.getText()) && p.items.size() == 1);
        p.followButton.performClick();
        waitFor(() -> p.isFollowed);
        assertTrue(get("/api/users/carol/profile?token=" + server.tokenFor("bob")).getBoolean("is_following"));
        // A second screen for the same user reads the follow state back from the server before
        // unfollowing.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("username", "carol")).setup().get();
        waitFor(() -> again.isFollowed);
        again.followButton.performClick();
        waitFor(() -> !again.isFollowed);
        assertFalse(get("/api/users/carol/profile?token=" + server.tokenFor("bob")).getBoolean("is_following"));
    }

    @Test
    public void ownProfileTabWorksLikesAndAvatarUpload() throws Exception {
        MainActivity main = startMain();
        // Tab 3 is the one holding profileFragment.
        main.switchTab(3);
        app.callbacks.ProfileFragment f = main.profileFragment;
        waitFor(() -> f.worksAdapter != null && !f.items.isEmpty());
        assertEquals("v2", ((VideoItem) f.items.get(0)).id);
        Thread.sleep(300); // the works list is requested twice (onCreateView, onResume); let both land
        ShadowLooper.idleMainLooper();
        f.likesTab.performClick();
        // The likes tab lists v1, the one video bob has liked on the server.
        waitFor(() -> f.items.size() == 1 && "v1".equals(((VideoItem) f.items.get(0)).id));
        // Request codes 2001 and 2002 go straight to the fragment. The first uploads an avatar and
        // the second a background, each checked on bob's server profile.
        f.onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png())));
        waitFor(() -> !get("/api/users/bob/profile").getString("avatar").isEmpty());
        f.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png())));
        waitFor(() -> !get("/api/users/bob/profile").getString("background").isEmpty());
    }

    @Test
    public void editProfileAndFirstRunSetup() throws Exception {
        ProfileEditActivity e = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        // The form is filled from the server first, showing the nickname Bob.
        waitFor(() -> "Bob".contentEquals(e.nicknameInput.getText()));
        e.nicknameInput.setText("Bobby");
        e.bioInput.setText("Plays every day");
        // The female segment is saved on the server as gender 女.
        e.femaleSegment.performClick();
        e.saveButton.performClick();
        waitFor(() -> "Plays every day".equals(get("/api/users/bob/profile").optString("bio")));
        JSONObject prof = get("/api/users/bob/profile");
        assertEquals("Bobby", prof.getString("nickname"));
        assertEquals("女", prof.getString("gender"));
        android.net.Uri picked = android.net.Uri.parse("content://picker/avatar.png");
        byte[] bytes = java.nio.file.Files.readAllBytes(png().toPath());
        shadowOf(e.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(bytes));
        e.avatarImage.performClick();
        // The avatar tap starts a picker, and its result gives that Uri.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> !get("/api/users/bob/profile").getString("avatar").isEmpty());

        // The first-run setup screen saves its name field as the nickname.
        ProfileSetupActivity s = Robolectric.buildActivity(ProfileSetupActivity.class).setup().get();
        s.nameInput.setText("Robert");
        s.mainButton.performClick();
        waitFor(() -> "Robert".equals(get("/api/users/bob/profile").optString("nickname")));
    }

    @Test
    public void searchVideosAndAccounts() throws Exception {
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // All three videos load before filtering starts.
        waitFor(() -> s.allItems.size() == 3);
        // Filtering follows setText at once, with no wait; "rain" matches only v2.
        s.searchInput.setText("rain");
        assertEquals(1, s.filteredItems.size());
        assertEquals("v2", s.filteredItems.get(0).id);
        s.searchInput.setText("car");
        // On the account tab the text "car" finds one account, carol.
        s.accountTab.performClick();
        waitFor(() -> s.accountItems.size() == 1);
        assertEquals("carol", ((app.callbacks.ProfileDraft) s.accountItems.get(0)).name);
    }

    @Test
    public void publishPlayedVideo() throws Exception {
        File mp4 = new File(app.getCacheDir(), "play.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            // 2048 zero bytes are enough for the upload here; nothing decodes them.
            out.write(new byte[2048]);
        }
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class, new Intent(app, PublishActivity.class)
                .putExtra("videoPath", mp4.getAbsolutePath()).putExtra("songName", "Starlight")).setup().get();
        ((TextView) p.findViewById(ViewIds.et_desc)).setText("My first upload");
        p.findViewById(ViewIds.btn_publish).performClick();
        // The screen finishes once the upload is accepted; the toast reads 发布成功！正在审核中。 (Published,
        // under review).
        waitFor(p::isFinishing);
        assertTrue(get("/api/users/bob/videos").toString().contains("My first upload"));
        assertEquals("发布成功！正在审核中。", ShadowToast.getTextOfLatestToast());
    }
}
