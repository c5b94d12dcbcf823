package com.ralvetix.landelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;
import com.ralvetix.landelor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way Android would, with Robolectric as the device (README, "Start the app"):
 * the stand-in game server, LandelorApp, the manifest's launcher activity and each activity it
 * starts. Each screen goes to BUILD_DIR/screens/N-Name.png and its texts to the console. Not a
 * test (surefire's default patterns skip the name): it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServer server = TestServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the manifest's start-up provider (WorkManager's initializer), which Android creates with the app
        Robolectric.setupContentProvider(InitializationProvider.class);
        try {
            System.out.println("stand-in game server: " + server.url());
            Intent intent = launchIntent();
            for (int n = 1; intent != null; n++) {
                Activity a = open(intent);
                // the splash moves on by itself; MainActivity is shown once its feed and covers are in
                boolean home = a instanceof MainActivity;
                if (home) {
                    runUntil(() -> ((MainActivity) a).feedItems != null, 20000);
                    runFor(1500);
                }
                screen(a, n);
                if (!home) runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
                intent = home ? null : shadowOf(a).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /** The MAIN/LAUNCHER activity of the manifest, as the home screen would start it. */
    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Creates, starts and resumes the activity an intent names, and lets its first 200 ms pass. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        runFor(200);
        return a;
    }

    /** Runs the main looper in step with real time, so background threads keep pace with its clock. */
    static boolean runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    static void runFor(long ms) throws InterruptedException {
        runUntil(() -> false, ms);
    }

    /** Draws the window into a PNG and prints the texts on screen. */
    static void screen(Activity a, int n) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File(System.getProperty("build.dir", "target"), "screens/" + n + "-" + a.getClass().getSimpleName() + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("== screen " + n + ": " + a.getClass().getSimpleName() + " (" + f + ")");
        printTexts(root);
    }

    static void printTexts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
