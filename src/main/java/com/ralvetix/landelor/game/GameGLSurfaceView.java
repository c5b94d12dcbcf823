package com.ralvetix.landelor.game;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.ralvetix.landelor.audio.NativeAudioEngine;

import app.callbacks.SurfaceSetupCallback;

/**
 * The game view: its touches go to the bound renderer's judging, and it owns the pause menu state
 * (the host shows the menu through pauseListener). Its surface is translucent and on top, so the
 * host's background and menu show through the cleared frames.
 */
public class GameGLSurfaceView extends GLSurfaceView {
    public GameRenderer renderer;
    public boolean menuVisible;
    /** Run on the UI thread when the pause menu is requested. */
    public Runnable pauseListener;

    public GameGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }

    /** Asks the display for its highest frame rate once the surface exists. */
    public void enableUnlimitedFrameRate() {
        getHolder().addCallback(new SurfaceSetupCallback(1000f));
    }

    public void bindToRenderer(GameRenderer renderer) {
        this.renderer = renderer;
        renderer.flickDistancePx = 24f * getResources().getDisplayMetrics().density;
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    /** Pauses the music and the clock and shows the pause menu. */
    public void requestPauseMenu() {
        if (menuVisible) return;
        menuVisible = true;
        NativeAudioEngine.pause();
        if (pauseListener != null) post(pauseListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer == null || menuVisible) return false;
        renderer.onTouch(event);
        return true;
    }
}
