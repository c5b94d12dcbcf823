package com.ralvetix.landelor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvetix.landelor.audio.NativeAudioEngine;
import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.GameGLSurfaceView;
import com.ralvetix.landelor.game.GameRenderer;
import com.ralvetix.landelor.util.BlurUtil;

import app.callbacks.ActivityCallable;
import app.callbacks.BackPressedCallback;
import app.callbacks.BitmapImageRunnable;
import app.callbacks.FileLoadTask;
import app.callbacks.PlayActionTask;
import app.callbacks.PlaySession;
import app.callbacks.PlayTask;
import app.core.ViewIds;

/**
 * Plays a chart: loads the chart and the music in the background, shows the background, runs the
 * intro, plays with judging on the game view, pauses with the menu, resumes, restarts, exits, and
 * at the end hands the PlaySession and PlayResult to ResultActivity. Built in code (there is no
 * play layout).
 */
public class PlayActivity extends AppCompatActivity {
    /** Length of the intro before the music starts. */
    public static final long INTRO_MS = 1083L;
    /** Period of the play-clock tick that judges misses and finds the chart's end. */
    public static final long TICK_MS = 16L;

    /**
     * Bound to the main looper, so the intro and tick tasks run on the UI thread; onDestroy clears
     * every pending one.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public FrameLayout root;
    public ImageView backgroundView;
    public ImageView glassView;
    public View pauseOverlay;
    public GameGLSurfaceView gameView;
    public GameRenderer renderer;
    public PlaySession session;
    public String musicPath, chartPath, bgPath;
    /**
     * False when there is no music path or the engine failed to load the file.
     */
    public boolean audioLoaded;
    /**
     * Set once by showResult; it blocks a second result screen and tells onDestroy that the engine
     * was already released.
     */
    public boolean resultShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        musicPath = intent.getStringExtra("extra_music_path");
        chartPath = intent.getStringExtra("extra_chart_path");
        bgPath = intent.getStringExtra("extra_bg_path");

        root = new FrameLayout(this);
        root.setBackgroundColor(0xFF0D0F14);
        backgroundView = new ImageView(this);
        backgroundView.setId(ViewIds.iv_bg);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(backgroundView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View dim = new View(this);
        dim.setBackgroundColor(0xFF000000);
        // Black layer over the background; its alpha comes from extra_bg_dim, 0.6 when absent.
        dim.setAlpha(intent.getFloatExtra("extra_bg_dim", 0.6f));
        root.addView(dim, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout overlay = new FrameLayout(this);
        overlay.setId(ViewIds.pause_overlay);
        overlay.setVisibility(View.GONE);
        // Because the overlay is clickable it takes the touches, so taps on the pause menu don't
        // reach the game view below.
        overlay.setClickable(true);
        glassView = new ImageView(this);
        glassView.setId(ViewIds.glass_overlay);
        glassView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        glassView.setBackgroundColor(0xCC0D0F14);
        overlay.addView(glassView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER);
        // Action codes go to PlayActionTask; the continue button has no view id.
        menu.addView(menuButton("继续", View.NO_ID, 1));
        menu.addView(menuButton("重新开始", ViewIds.btn_retry, 5));
        menu.addView(menuButton("退出", ViewIds.btn_close, 6));
        overlay.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pauseOverlay = overlay;
        // The children are now background (0), dim (1) and overlay (2); startGame later inserts
        // the game view at index 2, which pushes the overlay to 3 so it still draws on top.
        root.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, true, 2));
        // Loading runs off the main thread; from there, views are reached only through
        // runOnUiThread.
        new Thread(this::loadAll, "play-load").start();
    }

    public final TextView menuButton(String text, int id, int action) {
        TextView button = new TextView(this);
        button.setId(id);
        button.setText(text);
        button.setTextSize(20f);
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
        // 14 dp in px, e.g. density 3 gives 42 px top and bottom and 126 px at the sides.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        button.setPadding(pad * 3, pad, pad * 3, pad);
        // Posting defers the action until the click event has finished.
        button.setOnClickListener(v -> v.post(new PlayActionTask(this, action)));
        return button;
    }

    /** Worker thread: the chart first, then the background and the music; then the game starts. */
    public final void loadAll() {
        // The second loading step runs only when the first produced a session; PlayActionTask 0 is
        // posted either way, so a failed load still reaches the main thread.
        session = (PlaySession) new ActivityCallable(this, 0).call();
        if (session != null) new ActivityCallable(this, 1).call();
        runOnUiThread(new PlayActionTask(this, 0));
    }

    public static Object loadInBackground(PlayActivity activity) {
        try {
            Chart chart = (Chart) new FileLoadTask(activity.chartPath, 1).call();
            // A null chart and any Throwable below both return null, which loadAll keeps as a null
            // session.
            if (chart == null) return null;
            Intent intent = activity.getIntent();
            PlaySession session = new PlaySession();
            session.chart = chart;
            session.title = intent.getStringExtra("extra_song_name") != null ? intent.getStringExtra("extra_song_name") : "";
            // Missing string extras become empty strings, so title and artist are never null.
            session.artist = intent.getStringExtra("extra_difficulty") != null ? intent.getStringExtra("extra_difficulty") : "";
            session.mediaPath = activity.bgPath;
            session.speed = intent.getFloatExtra("extra_scroll_speed", 1.0f);
            session.speedLimit = intent.getFloatExtra("extra_key_scale", 1.25f);
            // The default is 16/9, about 1.778.
            session.leadOutSec = intent.getFloatExtra("extra_aspect_ratio", 16f / 9f);
            // Milliseconds to seconds, e.g. 120 ms gives 0.12.
            session.timeOffset = intent.getIntExtra("extra_audio_offset_ms", 0) / 1000f;
            session.skinDir = SkinManager.getSelectedSkinDir(activity);
            return session;
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object prepareInBackground(PlayActivity activity) {
        // Decoded here on the worker thread; a missing path or an undecodable file leaves the
        // plain dark background.
        Bitmap bitmap = activity.bgPath != null ? BitmapFactory.decodeFile(activity.bgPath) : null;
        if (bitmap != null) {
            activity.runOnUiThread(new BitmapImageRunnable(activity, activity.backgroundView, bitmap));
            // The blurred copy (radius 18) is also made here and goes to the glass view behind the
            // pause menu.
            Bitmap blurred = BlurUtil.blur(bitmap, 18);
            activity.runOnUiThread(new BitmapImageRunnable(activity, blurred, activity.glassView));
        }
        // load is skipped when there is no music path.
        activity.audioLoaded = activity.musicPath != null && NativeAudioEngine.load(activity.musicPath);
        // If the activity was destroyed while the music loaded, onDestroy has already done its
        // release, so the freshly loaded audio is released here.
        if (activity.audioLoaded && activity.isDestroyed()) NativeAudioEngine.release();
        NativeAudioEngine.setVolume(activity.getIntent().getFloatExtra("extra_music_volume", 1f));
        return activity.audioLoaded;
    }

    public static void displayBitmap(PlayActivity activity, Bitmap bitmap, ImageView view) {
        // Skipped once the activity is finishing, so a late post from the worker doesn't touch a
        // closing screen.
        if (!activity.isFinishing() && bitmap != null) view.setImageBitmap(bitmap);
    }

    /** The blurred background behind the pause menu. */
    public static void applyBitmap(PlayActivity activity, Bitmap bitmap, ImageView view) {
        if (!activity.isFinishing() && bitmap != null) {
            view.setImageBitmap(bitmap);
            // Lays a dark tint with alpha 0x99 (60%) over the blurred image.
            view.setColorFilter(0x990D0F14);
        }
    }

    public static GameGLSurfaceView getGameView(PlayActivity activity) {
        return activity.gameView;
    }

    public static void startGame(PlayActivity activity) {
        // The load can finish after the user has already left.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (activity.session == null) {
            Toast.makeText(activity, "谱面加载失败", Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        activity.renderer = new GameRenderer(activity.session);
        GameGLSurfaceView view = new GameGLSurfaceView(activity);
        view.enableUnlimitedFrameRate();
        view.setRenderer(activity.renderer);
        view.setRenderMode(GameGLSurfaceView.RENDERMODE_CONTINUOUSLY);
        view.bindToRenderer(activity.renderer);
        // The game view runs PlayActionTask 3 when it asks to pause.
        view.pauseListener = new PlayActionTask(activity, 3);
        activity.gameView = view;
        // Index 2 places the game above the dim layer and below the pause overlay.
        activity.root.addView(view, 2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        beginRun(activity);
    }

    /** The intro, then the music (PlayTask 0), and the play-clock tick (PlayTask 1). */
    public static void beginRun(PlayActivity activity) {
        // Rewinds the music so a restart also plays from the beginning.
        NativeAudioEngine.seek(0);
        // Both tasks carry this generation; once a later beginIntro replaces it, they do nothing.
        int generation = activity.renderer.beginIntro();
        activity.handler.postDelayed(new PlayTask(activity, generation, 0), INTRO_MS);
        // The tick starts now, during the intro, while the music waits for INTRO_MS.
        activity.handler.post(new PlayTask(activity, generation, 1));
    }

    /** After the intro: start the music, unless a restart or the pause menu came in between. */
    public static void runFirstTask(PlayActivity activity, int generation) {
        // Skipped while the pause menu is open; resumeGame then starts the music itself.
        if (activity.renderer.isIntroGenerationCurrent(generation) && !activity.gameView.isMenuVisible()
                && !activity.isFinishing()) {
            NativeAudioEngine.start();
        }
    }

    /** The play-clock tick: misses, drags and the chart's end, independent of drawn frames. */
    public static void runSecondTask(PlayActivity activity, int generation) {
        if (!activity.renderer.isIntroGenerationCurrent(generation) || activity.isFinishing()) return;
        // While the menu is open the tick keeps re-posting without updating, so judging picks up
        // again when the menu closes.
        if (!activity.gameView.isMenuVisible()) {
            activity.renderer.update(activity.renderer.chartTime());
            if (activity.renderer.isFinished()) {
                // Returns without re-posting, so the tick chain ends with the result.
                showResult(activity);
                return;
            }
        }
        // Re-posts itself every 16 ms; the chain stops only when its generation is stale, the
        // activity is finishing or the chart has ended.
        activity.handler.postDelayed(new PlayTask(activity, generation, 1), TICK_MS);
    }

    public static void resumeGame(PlayActivity activity) {
        hideOverlay(activity);
        // Play resumes at once, without a new intro.
        activity.gameView.menuVisible = false;
        NativeAudioEngine.start();
    }

    public static void hideOverlay(PlayActivity activity) {
        activity.pauseOverlay.setVisibility(View.GONE);
    }

    public static void showOverlay(PlayActivity activity) {
        activity.pauseOverlay.setVisibility(View.VISIBLE);
    }

    public static void showResult(PlayActivity activity) {
        if (activity.resultShown) return;
        activity.resultShown = true;
        // The music stops before the result screen opens.
        NativeAudioEngine.release();
        // The session goes through a static field rather than the intent; ResultActivity reads it
        // back from there.
        PlaySession.instance = activity.session;
        Intent intent = new Intent(activity, ResultActivity.class);
        // The play's own extras go along, so the result screen can start the same play again.
        intent.putExtra("playResult", activity.renderer.buildResult());
        intent.putExtra("extra_play_args", activity.getIntent().getExtras());
        activity.startActivity(intent);
        activity.finish();
    }

    public static void restartGame(PlayActivity activity) {
        hideOverlay(activity);
        activity.gameView.menuVisible = false;
        // The renderer is reset before beginRun starts a new intro and a new generation.
        activity.renderer.reset();
        beginRun(activity);
    }

    public static void exitGame(PlayActivity activity) {
        NativeAudioEngine.release();
        activity.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameView != null) {
            // Leaving the app mid-play opens the pause menu, except while finishing.
            if (!isFinishing()) gameView.requestPauseMenu();
            gameView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the GL view resumes; the menu stays up until the player continues.
        if (gameView != null) gameView.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops pending intro and tick tasks so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);
        // When the result was shown, showResult has already released the engine.
        if (!resultShown) NativeAudioEngine.release();
        super.onDestroy();
    }
}
