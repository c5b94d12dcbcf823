/*
 * Exercises the community features by driving real activities under Robolectric against a game
 * server started per test: registration, login and password flows, e-mail rebinding, chat, the
 * image picker, notification workers, following, review and moderation, broadcasts, chart-pack
 * uploads, legal pages and the volunteer list. Each test sets up its screen and simulates taps and
 * text entry. It polls with waitFor until background work updates the UI or preferences, then
 * checks the outcome against the server through ServerApi or the app's own API helpers. Many tests
 * call TestServer.loginAs first, after which the session token can be read back from the account
 * preferences.
 */
package com.ralvetix.landelor.community;

import static com.ralvetix.landelor.testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.callbacks.AccountInfo;
import app.callbacks.ChartMeta;
import app.callbacks.StatusText;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;
import com.ralvetix.landelor.ui.ChatActivity;
import com.ralvetix.landelor.ui.FollowersActivity;
import com.ralvetix.landelor.ui.ImagePickerActivity;
import com.ralvetix.landelor.ui.LegalActivity;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.VolunteerActivity;
import com.ralvetix.landelor.util.BroadcastApi;
import com.ralvetix.landelor.util.MessageNotifier;
import com.ralvetix.landelor.util.MessageNotifyWorker;
import com.ralvetix.landelor.util.ReviewApi;
import com.ralvetix.landelor.util.ReviewNotifyWorker;
import com.ralvetix.landelor.util.ServerApi;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The community jobs run from their screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    /**
     * One application context serves every screen, preference file and worker in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The screens keep the logged-in username and token here, and the tests read these values to
     * tell whether a flow logged in.
     */
    private SharedPreferences account() {
        return app.getSharedPreferences("landelor_account", Context.MODE_PRIVATE);
    }

    /** The e-mail tied to a token, as the server tells it. */
    private String emailOfToken(String token) throws Exception {
        // Checks a token against the server's own record rather than the app's copy; optString
        // yields an empty string when the reply has no email field.
        ServerApi.Resp r = ServerApi.get(server.url() + "/api/me/email?token=" + ServerApi.enc(token));
        return new JSONObject(r.body).optString("email", "");
    }

    @Test
    public void registerThenLogInGetsAServerToken() throws Exception {
        // The agreement box has to be ticked first, and tapping the switch text reaches the form
        // with the confirm-password and code fields.
        LoginActivity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
        reg.agreeCheckBox.setChecked(true);
        reg.switchText.performClick();
        reg.usernameInput.setText("erin@example.com");
        reg.sendCodeButton.performClick();
        // Waits for the countdown to start, which marks the send-code request as handled, before
        // the rest of the form is filled.
        waitFor(() -> reg.codeCountdown.get() > 0);
        reg.passwordInput.setText("erin123");
        reg.confirmPasswordInput.setText("erin123");
        // The server accepts its fixed EMAIL_CODE as the verification code.
        reg.codeInput.setText(GameServer.EMAIL_CODE);
        reg.submitButton.performClick();
        waitFor(reg::isFinishing);
        // Registration leaves username erin in the account preferences; clearing them afterwards
        // makes the second screen start logged out, so the login path is tested on its own.
        assertEquals("erin", account().getString("username", ""));
        account().edit().clear().commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.agreeCheckBox.setChecked(true);
        login.usernameInput.setText("erin@example.com");
        login.passwordInput.setText("erin123");
        login.submitButton.performClick();
        waitFor(login::isFinishing);
        // The stored token must map to the registered e-mail on the server, which shows that the
        // login returned a real server token.
        assertEquals("erin@example.com", emailOfToken(account().getString("token", "")));
    }

    @Test
    public void passwordResetLogsInWithTheNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameInput.setText("bob@example.com");
        login.forgotText.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(ViewIds.ef_send).performClick();
        // Waits until the send button's text ends with "s", which the test treats as a sign that
        // the code was sent.
        waitFor(() -> ((TextView) d.findViewById(ViewIds.ef_send)).getText().toString().endsWith("s"));
        ((EditText) d.findViewById(ViewIds.ef_code)).setText(GameServer.EMAIL_CODE);
        ((EditText) d.findViewById(ViewIds.ef_pw)).setText("bobnew1");
        ((EditText) d.findViewById(ViewIds.ef_pw2)).setText("bobnew1");
        d.findViewById(ViewIds.dialog_btn_positive).performClick();
        // Confirming the reset also logs in, which shows as a non-empty token in the account
        // preferences.
        waitFor(() -> !account().getString("token", "").isEmpty());
        assertEquals("bob@example.com", emailOfToken(account().getString("token", "")));
        // A direct login with the short name bob and the new password must now succeed, so the
        // server stored the change.
        ServerApi.Resp r = ServerApi.postJson(server.url() + "/api/login",
                new JSONObject().put("email", "bob").put("password", "bobnew1").toString());
        assertTrue(new JSONObject(r.body).optBoolean("ok"));
    }

    @Test
    public void passwordChangeFromSettingsTakesEffectOnTheServer() throws Exception {
        // loginAs gives bob a session so SettingsActivity acts for him; bob123 is the password he
        // starts with, as the ban test below also relies on.
        TestServer.loginAs(server, "bob");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ViewIds.row_change_pw).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIds.ef_old_pw)).setText("bob123");
        ((EditText) d.findViewById(ViewIds.ef_pw)).setText("bobnew2");
        ((EditText) d.findViewById(ViewIds.ef_pw2)).setText("bobnew2");
        d.findViewById(ViewIds.dialog_btn_positive).performClick();
        // Completion shows only as a toast, so the test polls for that exact text.
        waitFor(() -> "密码已修改".equals(ShadowToast.getTextOfLatestToast()));
        // The token still resolves to bob after the change, and the direct login below proves the
        // new password is in effect.
        assertEquals("bob@example.com", emailOfToken(account().getString("token", "")));
        ServerApi.Resp r = ServerApi.postJson(server.url() + "/api/login",
                new JSONObject().put("email", "bob").put("password", "bobnew2").toString());
        assertTrue(new JSONObject(r.body).optBoolean("ok"));
    }

    @Test
    public void emailRebindFromSettingsIsStoredByTheServer() throws Exception {
        TestServer.loginAs(server, "bob");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView state = settings.findViewById(ViewIds.tv_email_state);
        // Waits for Settings to load the current address from the server before starting the
        // rebind.
        waitFor(() -> "bob@example.com".equals(state.getText().toString()));
        settings.findViewById(ViewIds.row_email).performClick();
        // The first dialog's positive button leads to a second dialog holding the e-mail and code
        // fields.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_btn_positive).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIds.ef_email)).setText("bobby@example.com");
        d.findViewById(ViewIds.ef_send).performClick();
        waitFor(() -> ((TextView) d.findViewById(ViewIds.ef_send)).getText().toString().endsWith("s"));
        ((EditText) d.findViewById(ViewIds.ef_code)).setText(GameServer.EMAIL_CODE);
        d.findViewById(ViewIds.dialog_btn_positive).performClick();
        // Settings shows the new address once the server has accepted it, and the token must then
        // resolve to that address on the server too.
        waitFor(() -> "bobby@example.com".equals(state.getText().toString()));
        assertEquals("bobby@example.com", emailOfToken(account().getString("token", "")));
    }

    @Test
    public void chatTextAndImageAreInTheReloadedThread() throws Exception {
        TestServer.loginAs(server, "bob");
        Intent open = new Intent(app, ChatActivity.class).putExtra("name", "alice").putExtra("display", "Alice");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The thread with alice already holds "Hello Bob", so seeing it means the first load
        // finished before anything is sent.
        waitFor(() -> chat.draftText.contains("Hello Bob"));
        chat.inputView.setText("See you tomorrow");
        chat.sendButton.performClick();
        // Writes a short file into the cache to hand back as the picked image's URI.
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        chat.imageButton.performClick();
        // The image button starts ImagePickerActivity; receiveResult delivers the file URI to the
        // chat as if the user had picked it.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // polls is a one-element array so the lambda can change it; the thread reloads on polls 0,
        // 10, 20 and so on rather than on every check, which leaves the sends time to finish in
        // between.
        int[] polls = {0};
        waitFor(() -> {
            if (polls[0]++ % 10 == 0) chat.loadThread();
            // Image messages come back with a /media/img_ path, so both the text and the image
            // reached the server.
            return chat.draftText.contains("See you tomorrow") && chat.draftText.contains("/media/img_");
        });
        // The newest message entry must be flagged as successful.
        StatusText last = (StatusText) chat.messages.get(chat.messages.size() - 1);
        assertTrue(last.success);
    }

    @Test
    public void withoutMutualFollowOnlyOneMessageUntilAReply() throws Exception {
        TestServer.loginAs(server, "bob");
        // The test relies on bob and dave not following each other.
        Intent open = new Intent(app, ChatActivity.class).putExtra("name", "dave");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitFor(() -> !chat.draftText.isEmpty());
        assertTrue(chat.canSend);
        chat.inputView.setText("hi");
        chat.sendButton.performClick();
        // canSend turns false right after one send, without waiting for a reply.
        waitFor(() -> !chat.canSend);
        // Reloading must keep the limit: once the sent "hi" is in the thread, canSend stays false
        // and the tip view is shown.
        chat.loadThread();
        waitFor(() -> chat.draftText.contains("hi"));
        assertFalse(chat.canSend);
        assertEquals(View.VISIBLE, chat.tipView.getVisibility());
    }

    /** Two images in the device's MediaStore. */
    public static final class FakeMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same two _id rows, 42 then 7, whatever the URI, projection or selection.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{42L});
            c.addRow(new Object[]{7L});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imagePickerReturnsTheTappedImagesUri() throws Exception {
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        waitFor(() -> picker.selectedImages.size() == 2);
        // The count label reflects the two rows the query returned.
        assertEquals("2 张", picker.countView.getText().toString());
        RecyclerView grid = picker.findViewById(ViewIds.picker_grid);
        // Measuring and laying out the list makes the RecyclerView create its rows, so that
        // getChildAt(0) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).findViewById(ViewIds.picker_img).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The first row is id 42, and the result is the external images URI with that id appended.
        assertEquals("content://media/external/images/media/42", shadowOf(picker).getResultIntent().getData().toString());
    }

    @Test
    public void newMessageNotificationOpensTheMessagesTab() throws Exception {
        TestServer.loginAs(server, "bob");
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        ListenableWorker.Result result = TestWorkerBuilder.from(app, MessageNotifyWorker.class,
                Executors.newSingleThreadExecutor()).build().doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Hello Bob"));
        // The intent behind the notification tap is kept and later used to open MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The first poll found no interaction; a comment on bob's video after it is notified.
        waitFor(() -> app.getSharedPreferences("message_notifier", Context.MODE_PRIVATE).contains("last_interaction"));
        ServerApi.post(server.url() + "/api/videos/v2/comments", "token=" + server.tokenFor("alice") + "&text=Nice");
        // A second run compares against the stored last_interaction and posts the interaction
        // notification under INTERACTION_NOTIFICATION_ID.
        TestWorkerBuilder.from(app, MessageNotifyWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        waitFor(() -> shadowOf(nm).getNotification(MessageNotifier.INTERACTION_NOTIFICATION_ID) != null);

        // Opening MainActivity with the tap intent must show the messages tab with its
        // conversation list loaded, alice's chat first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> main.messagesVisible && main.messagesFragment != null
                && !main.messagesFragment.chatItems.isEmpty());
        assertEquals("alice", ((ChartMeta) main.messagesFragment.chatItems.get(0)).title);

        RecyclerView chats = main.messagesFragment.chatRecycler;
        chats.measure(0, 0);
        chats.layout(0, 0, 480, 800);
        // Long-pressing the conversation opens a dialog; the first child of the first child in its
        // custom area is the option tapped, and it removes the conversation.
        chats.getChildAt(0).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) d.findViewById(ViewIds.dialog_custom)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(main.messagesFragment.chatItems::isEmpty);
        String token = account().getString("token", "");
        // The server's conversation list must be empty too, so the deletion was not only local.
        assertEquals(0, new JSONObject(ServerApi.get(server.url() + "/api/messages/conversations?token=" + token).body)
                .getJSONArray("list").length());
    }

    @Test
    public void reviewWorkerNotifiesAReviewerOfPendingItems() throws Exception {
        // alice is the account the review worker runs for here; the notification text reports the
        // two pending items on the server.
        TestServer.loginAs(server, "alice");
        TestWorkerBuilder.from(app, ReviewNotifyWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read by its fixed id right after doWork returns, with no polling.
        Notification n = shadowOf(nm).getNotification(ReviewNotifyWorker.NOTIFICATION_ID);
        assertEquals("有 2 个新的待审核内容", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the review screen.
        assertEquals(ReviewActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void followButtonInTheFollowersListFollowsThroughTheServer() throws Exception {
        TestServer.loginAs(server, "bob");
        Intent open = new Intent(app, FollowersActivity.class).putExtra("username", "alice");
        FollowersActivity act = Robolectric.buildActivity(FollowersActivity.class, open).setup().get();
        // alice has two followers, and the second one, carol, is not followed by bob at the start.
        waitFor(() -> act.followers.size() == 2);
        RecyclerView list = act.findViewById(ViewIds.rv_followers);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        AccountInfo carol = (AccountInfo) act.followers.get(1);
        assertEquals("carol", carol.title);
        assertFalse(carol.selected);
        // Row 1 of the laid-out list matches followers index 1, which is carol.
        TextView button = list.getChildAt(1).findViewById(ViewIds.btn_follow);
        button.performClick();
        // The model flag flips once the server accepts the follow, and the button text then reads
        // as followed.
        waitFor(() -> carol.selected);
        assertEquals("已关注", button.getText().toString());
        // Loading carol's followers afresh shows bob as the only one, which proves the follow was
        // stored on the server.
        Intent carolsFans = new Intent(app, FollowersActivity.class).putExtra("username", "carol");
        FollowersActivity again = Robolectric.buildActivity(FollowersActivity.class, carolsFans).setup().get();
        waitFor(() -> again.followers.size() == 1);
        assertEquals("bob", ((AccountInfo) again.followers.get(0)).title);
    }

    @Test
    public void reviewerApprovalPublishesThePendingVideo() throws Exception {
        TestServer.loginAs(server, "alice");
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        // A non-null adapter marks the first load; switching to the video tab reloads, so both the
        // count and the adapter are awaited again.
        waitFor(() -> review.reviewList.getAdapter() != null);
        review.tabVideo.performClick();
        waitFor(() -> review.pendingVideos.size() == 1 && review.reviewList.getAdapter() != null);
        RecyclerView list = review.reviewList;
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(ViewIds.btn_approve).performClick();
        // Approving removes the item from the list, and the feed fetched afterwards must list v4,
        // the video that was pending.
        waitFor(review.pendingVideos::isEmpty);
        boolean listed = false;
        for (Object v : AppUtils.fetchFeed(app)) listed |= "v4".equals(((app.callbacks.VideoItem) v).id);
        assertTrue(listed);
    }

    @Test
    public void secondReviewersVoteCarriesTheDeleteProposal() throws Exception {
        String alice = server.tokenFor("alice");
        // alice's delete request on v2 shows up as a proposal that is read back from the proposals
        // list.
        ServerApi.post(server.url() + "/api/videos/v2/delete", "token=" + alice);
        JSONObject p = new JSONObject(ServerApi.get(server.url() + "/api/review/proposals?token=" + alice).body)
                .getJSONArray("list").getJSONObject(0);
        // dave votes yes directly; carol's approval from the screen then carries the proposal, its
        // status turns approved, and v2 leaves the feed.
        ServerApi.post(server.url() + "/api/review/proposals/" + p.getString("id") + "/vote",
                "token=" + server.tokenFor("dave") + "&approve=1");
        TestServer.loginAs(server, "carol");
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        waitFor(() -> review.reviewList.getAdapter() != null);
        review.tabProposal.performClick();
        waitFor(() -> review.proposals.size() == 1 && review.reviewList.getAdapter() != null);
        review.reviewList.measure(0, 0);
        review.reviewList.layout(0, 0, 480, 800);
        review.reviewList.getChildAt(0).findViewById(ViewIds.btn_approve).performClick();
        waitFor(() -> "approved".equals(((ReviewApi.Proposal) review.proposals.get(0)).status));
        for (Object v : AppUtils.fetchFeed(app)) assertFalse("v2".equals(((app.callbacks.VideoItem) v).id));
    }

    @Test
    public void reviewerBansAUserFromTheProfile() throws Exception {
        TestServer.loginAs(server, "carol");
        Intent open = new Intent(app, ProfileActivity.class).putExtra("username", "bob");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        // carol confirms the ban dialog on bob's profile.
        profile.banButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_btn_positive).performClick();
        // Waits until the latest toast is no longer the in-progress text, meaning the ban request
        // has been answered.
        waitFor(() -> !"处理中…".equals(ShadowToast.getTextOfLatestToast()));
        ServerApi.Resp r = ServerApi.postJson(server.url() + "/api/login",
                new JSONObject().put("email", "bob").put("password", "bob123").toString());
        // bob's login with his original password is now refused with HTTP 403.
        assertEquals(403, r.code);
    }

    @Test
    public void reviewerBroadcastIsListedAndCountsAgainstTheQuota() throws Exception {
        TestServer.loginAs(server, "alice");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(ViewIds.row_shout);
        TextView quota = settings.findViewById(ViewIds.tv_shout_quota);
        // The row must be visible and the quota text must have arrived from the server before the
        // count can be read.
        waitFor(() -> row.getVisibility() == View.VISIBLE && quota.getText().toString().startsWith("今日 "));
        // The capture group pulls the used count out of text such as "今日 1/3"; for 1, the text
        // expected after sending is "今日 2/3".
        int used = Integer.parseInt(quota.getText().toString().replaceAll("今日 (\\d+)/3", "$1"));
        row.performClick();
        // The broadcast text goes into the first child of the dialog's custom area.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(ViewIds.dialog_custom)).getChildAt(0)).setText("Maintenance tonight");
        d.findViewById(ViewIds.dialog_btn_positive).performClick();
        waitFor(() -> quota.getText().toString().equals("今日 " + (used + 1) + "/3"));
        boolean listed = false;
        // The new text must appear among the broadcasts that listSync returns.
        for (BroadcastApi.Item i : BroadcastApi.listSync(app)) listed |= "Maintenance tonight".equals(i.text);
        assertTrue(listed);
    }

    @Test
    public void uploadedChartPackWaitsInTheReviewQueue() throws Exception {
        TestServer.loginAs(server, "bob");
        // A zip holding chart.json and a 16-byte music.ogg serves as the picked chart pack.
        File zip = new File(app.getCacheDir(), "Sky.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("chart.json"));
            z.write("{}".getBytes("UTF-8"));
            z.putNextEntry(new ZipEntry("music.ogg"));
            z.write(new byte[16]);
        }
        LocalChartActivity library = Robolectric.buildActivity(LocalChartActivity.class).setup().get();
        // Upload is reached from the online tab, and the file picker's result is answered with the
        // zip's URI.
        library.tabOnline.performClick();
        library.uploadButton.performClick();
        Intent pick = shadowOf(library).getNextStartedActivity();
        shadowOf(library).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        Dialog d = ShadowDialog.getLatestDialog();
        // The pack's name field is the first child of the first child in the dialog's custom area.
        ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(ViewIds.dialog_custom)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("Sky Pack");
        d.findViewById(ViewIds.dialog_btn_positive).performClick();
        // Polls for the toast that reports a successful upload awaiting review.
        waitFor(() -> "上传成功，等待审核通过后可见".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in as alice lets ReviewApi.pending read the reviewer queue, where the pack must
        // appear as a non-video item titled "Sky Pack".
        TestServer.loginAs(server, "alice");
        boolean queued = false;
        for (ReviewApi.Item i : ReviewApi.pending(app)) queued |= !i.video && "Sky Pack".equals(i.title);
        assertTrue(queued);
    }

    @Test
    public void legalPageFromServerAndOfflineFallback() throws Exception {
        LegalActivity online = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // The progress bar is hidden once loading ends, whether it succeeded or not.
        waitFor(() -> online.progressBar.getVisibility() == View.GONE);
        // With no legal_type extra the privacy page loads, and the server's text is both cached
        // and loaded into the WebView.
        assertTrue(online.contentCache.get("privacy").contains("Stand-in server text."));
        assertTrue(shadowOf(online.webView).getLastLoadDataWithBaseURL().data.contains("Stand-in server text."));

        // Pointing server_url away from the running server makes the redlines page fall back to
        // its offline text, which is recognised by its heading.
        app.getSharedPreferences("landelor_prefs", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:9").commit();
        Intent open = new Intent(app, LegalActivity.class).putExtra("legal_type", "redlines");
        LegalActivity offline = Robolectric.buildActivity(LegalActivity.class, open).setup().get();
        waitFor(() -> offline.progressBar.getVisibility() == View.GONE);
        assertTrue(shadowOf(offline.webView).getLastLoadDataWithBaseURL().data.contains("法律红线（离线版）"));
    }

    @Test
    public void profileTabDrawerOpensVolunteersListedByTheServer() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        TestServer.loginAs(server, "bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the label switches to the profile tab; idling the main looper lets the fragment
        // transaction run, so profileFragment has a view.
        main.meNavLabel.performClick();
        ShadowLooper.idleMainLooper();
        main.profileFragment.requireView().findViewById(ViewIds.btn_menu).performClick();
        assertTrue(main.drawerOpen);
        // Clicks each drawer item whose text contains "志愿者名单", and only the next started activity
        // is checked.
        for (int i = 0; i < main.drawerMenu.getChildCount(); i++) {
            TextView item = (TextView) main.drawerMenu.getChildAt(i);
            if (item.getText().toString().contains("志愿者名单")) item.performClick();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VolunteerActivity.class.getName(), next.getComponent().getClassName());
        VolunteerActivity vol = Robolectric.buildActivity(VolunteerActivity.class, next).setup().get();
        // The container fills after the server answers: its first child is a heading and the
        // second names Alice.
        waitFor(() -> vol.volunteerContainer.getChildCount() > 0);
        assertEquals("审核志愿者", ((TextView) vol.volunteerContainer.getChildAt(0)).getText().toString());
        assertTrue(((TextView) vol.volunteerContainer.getChildAt(1)).getText().toString().contains("Alice"));
    }
}
