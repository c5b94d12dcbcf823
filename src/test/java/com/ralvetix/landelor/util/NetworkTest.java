/*
 * Tests the app's network helpers against a local game server that setUp starts on a free port and
 * tearDown stops, with its URL written into the app's preferences before each test. The cases
 * cover the encrypted video feed and its decoding, Crypto refusing an unencrypted body, the
 * messages UploadTicket gives for a rejected token and for an unreachable server, and an image
 * upload shown back in an ImageView. Tests that need a session log in first through
 * TestServer.loginAs. Background work is awaited with waitFor, which runs what is posted to the
 * main thread while it polls.
 */
package com.ralvetix.landelor.util;

import static com.ralvetix.landelor.testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;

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

import app.callbacks.VideoItem;
import app.landelor.support.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * This is the Context whose SharedPreferences TestServer.start and loginAs write to.
     */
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

    /**
     * Keeps list order, so the assertions on these lists check ordering as well as which ids are
     * present.
     */
    private static List<String> ids(List<VideoItem> items) {
        List<String> out = new ArrayList<>();
        for (VideoItem v : items) out.add(v.id);
        return out;
    }

    @Test
    public void splashFeedArrivesEncryptedAndDecrypted() throws Exception {
        // Logs in as the seeded user bob (password "bob123"); the returned token is passed to
        // fetchVideos explicitly.
        String token = TestServer.loginAs(server, "bob");
        // As the splash (g_2 k7) calls them: the token feed first, then the public list.
        List<VideoItem> feed = AppUtils.fetchVideos(AppUtils.getServerUrl(ctx), token, true, 6, AppUtils.getUsername(ctx));
        List<VideoItem> all = AppUtils.fetchFeed(ctx);
        assertEquals(List.of("v3", "v2", "v1"), ids(feed));
        // /videos.json also lists the pending v4; only approved videos are kept.
        assertEquals(List.of("v1", "v2", "v3"), ids(all));
        // on the wire the feed is ciphertext: what the app asked for, read without Crypto, is no JSON
        HttpURLConnection raw = (HttpURLConnection) new URL(server.url() + "/videos.json").openConnection();
        // Reading the body as ISO-8859-1 turns every byte into one char, so any ciphertext
        // converts without error; the test only checks that the quoted id "v1" is absent.
        raw.setRequestProperty("X-Enc", "1");
        assertFalse(new String(raw.getInputStream().readAllBytes(), "ISO-8859-1").contains("\"v1\""));
        // Index 2 is v1 because the feed order asserted above is v3, v2, v1.
        VideoItem v1 = feed.get(2);
        assertEquals(server.url() + "/media/video_v1.mp4", v1.url);
        assertTrue(v1.likedByMe);
        assertEquals(3, v1.comments);
    }

    @Test
    public void cryptoRejectsPlainBodies() throws Exception {
        // No X-Enc header is set here, so the server answers in plain form.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/videos.json").openConnection();
        try {
            Crypto.readAndDecrypt(c, c.getResponseCode());
            // fail throws AssertionError, not IOException, so the catch below does not swallow it.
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

        // no server: a code below 0
        server.stop();
        // With the server stopped the connection itself fails, and the message comes from
        // UploadTicket rather than from a reply body.
        assertEquals("无法连接服务器", UploadTicket.fetch(ctx, "t", UploadTicket.PURPOSE_VIDEO).msg);
    }

    @Test
    public void imageUploadIsServedBackIntoTheView() throws Exception {
        TestServer.loginAs(server, "bob");
        File png = new File(ctx.getCacheDir(), "pick.png");
        // The 8-pixel width is asserted on the loaded drawable at the end, which ties the shown
        // image to this file.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        // An array, because the callback lambda can only capture effectively final locals; got[0]
        // stays null until the callback runs and doubles as the done flag.
        String[] got = new String[2];
        ImageUploader.upload(ctx, Uri.fromFile(png), (ok, url, error) -> {
            got[0] = String.valueOf(ok);
            got[1] = url;
        });
        // Polls for up to 20 s, idling the main looper so work posted to the main thread runs.
        waitFor(() -> got[0] != null);
        assertEquals("true", got[0]);
        ImageView view = new ImageView(ctx);
        ImageUploader.loadInto(view, got[1], AppUtils.getServerUrl(ctx));
        waitFor(() -> view.getDrawable() != null);
        assertEquals(8, view.getDrawable().getIntrinsicWidth());
    }
}
