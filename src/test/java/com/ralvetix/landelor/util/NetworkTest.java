package com.ralvetix.landelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.callbacks.BackgroundTask;
import app.callbacks.JsonResultCallback;
import app.callbacks.VideoItem;
import app.landelor.support.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> ids(List<VideoItem> items) {
        List<String> out = new ArrayList<>();
        for (VideoItem v : items) out.add(v.id);
        return out;
    }

    @Test
    public void splashFeedArrivesEncryptedAndDecrypted() throws Exception {
        String token = TestServer.loginAs(server, "bob");
        // As the splash (g_2 k7) calls them: the token feed first, then the public list.
        List<VideoItem> feed = AppUtils.fetchVideos(AppUtils.getServerUrl(ctx), token, true, 6, AppUtils.getUsername(ctx));
        List<VideoItem> all = AppUtils.fetchFeed(ctx);
        assertEquals(List.of("v3", "v2", "v1"), ids(feed));
        // /videos.json also lists the pending v4; only approved videos are kept.
        assertEquals(List.of("v1", "v2", "v3"), ids(all));
        VideoItem v1 = feed.get(2);
        assertEquals(server.url() + "/media/video_v1.mp4", v1.url);
        assertTrue(v1.likedByMe);
        assertEquals(3, v1.comments);

        // On the wire the body is ciphertext, not JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/videos.json").openConnection();
        c.setRequestProperty("X-Enc", "1");
        byte[] wire = c.getInputStream().readAllBytes();
        assertNotEquals('[', wire[0]);
        assertFalse(new String(wire, "ISO-8859-1").contains("\"id\""));
    }

    @Test
    public void cryptoRejectsPlainBodiesAndUsesFreshNonces() throws Exception {
        byte[] plain = "token=x".getBytes("UTF-8");
        assertFalse(java.util.Arrays.equals(Crypto.encrypt(plain), Crypto.encrypt(plain)));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/videos.json").openConnection();
        try {
            Crypto.readAndDecrypt(c, c.getResponseCode());
            fail("a plain body must not pass through");
        } catch (IOException expected) {
        }
    }

    @Test
    public void serverApiErrorPaths() {
        // a 4xx still carries its body: UploadTicket shows the server's msg
        UploadTicket.Result r = UploadTicket.fetch(ctx, "not-a-token", UploadTicket.PURPOSE_VIDEO);
        assertFalse(r.ok);
        assertEquals("请先登录", r.msg);
        ServerApi.Resp bad = ServerApi.postJson(server.url() + "/api/login", "{\"email\":\"bob\",\"password\":\"x\"}");
        assertEquals(401, bad.code);
        assertFalse(bad.ok());
        assertTrue(bad.body.contains("邮箱或密码错误"));

        // no server: a code below 0 and an empty body
        server.stop();
        ServerApi.Resp none = ServerApi.get(server.url() + "/api/app/version");
        assertTrue(none.code < 0);
        assertEquals("", none.body);
        assertEquals("无法连接服务器", UploadTicket.fetch(ctx, "t", UploadTicket.PURPOSE_VIDEO).msg);
    }

    @Test
    public void reviewApiActsVotesAndRefuses() throws Exception {
        TestServer.loginAs(server, "bob");
        assertFalse(ReviewApi.isReviewer(ctx));
        assertEquals("只有审核员可以封禁用户", ReviewApi.ban(ctx, "carol"));

        TestServer.loginAs(server, "alice");
        assertTrue(ReviewApi.isReviewer(ctx));
        List<ReviewApi.Item> pending = ReviewApi.pending(ctx);
        assertEquals(2, pending.size());
        ReviewApi.Item video = pending.get(1);
        assertTrue(video.video && video.id.equals("v4") && video.playUrl.endsWith(".mp4"));
        assertEquals("", ReviewApi.act(ctx, video, true));
        assertFalse(ReviewApi.act(ctx, video, true).isEmpty());
        assertTrue(ids(AppUtils.fetchFeed(ctx)).contains("v4"));

        // a reviewer deleting another's video opens a proposal (encrypted POST, E10)
        JSONObject[] reply = new JSONObject[1];
        new BackgroundTask(ctx, "/api/videos/v2/delete", AppUtils.getToken(ctx), null, null,
                (JsonResultCallback) (ok, json) -> reply[0] = json, 1).run();
        assertTrue(reply[0].optBoolean("proposal"));
        assertEquals("不能给自己的提案投票", ReviewApi.vote(ctx, ReviewApi.proposals(ctx).get(0).id, true).err);
        for (String voter : new String[] {"carol", "dave"}) {
            TestServer.loginAs(server, voter);
            ReviewApi.Proposal p = ReviewApi.proposals(ctx).get(0);
            ReviewApi.VoteResult r = ReviewApi.vote(ctx, p.id, true);
            assertEquals("", r.err);
            assertEquals(p.approvalCount + 1, r.approvals);
        }
        assertEquals("approved", ReviewApi.proposals(ctx).get(0).status);
        assertFalse(ids(AppUtils.fetchFeed(ctx)).contains("v2"));
    }

    @Test
    public void imageUploadIsServedBackIntoTheView() throws Exception {
        TestServer.loginAs(server, "bob");
        File png = new File(ctx.getCacheDir(), "pick.png");
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        String[] got = new String[2];
        ImageUploader.upload(ctx, Uri.fromFile(png), (ok, url, error) -> {
            got[0] = String.valueOf(ok);
            got[1] = url;
        });
        waitFor(() -> got[0] != null);
        assertEquals("true", got[0]);
        ImageView view = new ImageView(ctx);
        ImageUploader.loadInto(view, got[1], AppUtils.getServerUrl(ctx));
        waitFor(() -> view.getDrawable() != null);
        assertEquals(8, view.getDrawable().getIntrinsicWidth());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
