/*
 * Shows the outcome of a finished play and can turn it into a video for publishing. onCreate takes
 * the PlaySession from the static PlaySession.instance and the PlayResult and play arguments from
 * the intent. It fills the labels, wires the buttons and decodes the background off the main
 * thread. Composing runs on its own thread: composeVideo draws each frame into a bitmap, converts
 * it with fillYuv into the encoder's input and muxes the H.264 output into a cache file, then
 * hands the path back to the main thread. The composing flag blocks a second compose until
 * onComposeDone or a failure report clears it.
 */
package com.ralvetix.landelor.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.impl.c_2;
import androidx.work.impl.g_2;

import com.ralvetix.landelor.game.PlayResult;
import com.ralvetix.landelor.util.BlurUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

import app.callbacks.ActionClickListener;
import app.callbacks.BackPressedCallback;
import app.callbacks.BackgroundTask2;
import app.callbacks.ChartActionCallback;
import app.callbacks.ChartNoteEntry;
import app.callbacks.ChartRenderer;
import app.callbacks.FrameCacheDrawer;
import app.callbacks.PlaySession;
import app.callbacks.ProfileData;
import app.callbacks.ResultBitmapTask;
import app.callbacks.ResultCardRenderer;
import app.callbacks.ResultClickListener;
import app.core.LayoutIds;
import app.core.ViewIds;

/**
 * The result of a play: score, accuracy, combo, counts and grade over the chart's background;
 * retry, back, and composing the result video (the chart replay, then the result card, at 30 fps)
 * that goes on to PublishActivity.
 */
public class ResultActivity extends AppCompatActivity {
    /** Frames of the result card after the chart replay (3 s at 30 fps). */
    public static final int CARD_FRAMES = 90;

    /**
     * Read from the static PlaySession.instance, not the intent; when it is null, composing is
     * hidden and no background is loaded.
     */
    public PlaySession session;
    public PlayResult result;
    /**
     * The PlayActivity extras, kept so that retry can start the same play.
     */
    public Bundle playArgs;
    public ImageView backgroundView;
    public TextView composeButton;
    /**
     * True while a compose thread runs; further compose taps are ignored.
     */
    public boolean composing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_result);
        session = PlaySession.instance;
        result = (PlayResult) getIntent().getSerializableExtra("playResult");
        playArgs = getIntent().getBundleExtra("extra_play_args");

        ((TextView) findViewById(ViewIds.tv_score)).setText(String.format(Locale.US, "%07d", result.score));
        ((TextView) findViewById(ViewIds.tv_acc)).setText(String.format(Locale.US, "%.2f%%", result.accuracy));
        ((TextView) findViewById(ViewIds.tv_combo)).setText(result.miss + result.bad == 0
                ? (result.goodEarly + result.goodLate == 0 ? "ALL PERFECT" : "FULL COMBO") : "");
        ((TextView) findViewById(ViewIds.tv_max_combo)).setText("最大连击 " + result.maxCombo);
        ((TextView) findViewById(ViewIds.tv_perfect)).setText("Perfect " + result.perfect);
        ((TextView) findViewById(ViewIds.tv_good)).setText("Good " + (result.goodEarly + result.goodLate)
                + " (早 " + result.goodEarly + " / 晚 " + result.goodLate + ")");
        ((TextView) findViewById(ViewIds.tv_bad)).setText("Bad " + result.bad);
        ((TextView) findViewById(ViewIds.tv_miss)).setText("Miss " + result.miss);
        ((TextView) findViewById(ViewIds.tv_std)).setText(String.format(Locale.US, "误差 ±%.1fms", result.stdDevMs));
        ((TextView) findViewById(ViewIds.tv_grade)).setText(gradeOf(result));

        backgroundView = findViewById(ViewIds.iv_bg);
        composeButton = findViewById(ViewIds.btn_compose);
        composeButton.setOnClickListener(new ResultClickListener(this, 0));
        // Compose is offered only when the play was started with extra_record_video and a session
        // is available.
        boolean recordVideo = playArgs != null && playArgs.getBoolean("extra_record_video", false);
        composeButton.setVisibility(recordVideo && session != null ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.btn_back).setOnClickListener(new ResultClickListener(this, 1));
        // Retry carries playArgs, so the new PlayActivity gets the same chart paths and settings.
        findViewById(ViewIds.btn_retry).setOnClickListener(new ActionClickListener(10, this, playArgs));
        ImageView hint = findViewById(ViewIds.iv_swipe_hint);
        // Posted so the animation starts after the hint view is attached.
        hint.post(new BackgroundTask2(0, this, hint));
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, true, 3));

        // Without a background path no decode thread starts, and the layout's own background
        // stays.
        String bgPath = session != null ? session.mediaPath : null;
        if (bgPath != null) {
            new Thread(() -> {
                Bitmap bitmap = BitmapFactory.decodeFile(bgPath);
                if (bitmap == null) return;
                runOnUiThread(new ResultBitmapTask(this, bitmap, 0));
                // Two posts in order: the sharp bitmap first, then its blurred copy (radius 18).
                runOnUiThread(new ResultBitmapTask(this, BlurUtil.blur(bitmap, 18), 1));
            }, "result-bg").start();
        }
    }

    public static String gradeOf(PlayResult r) {
        // Checked from the top down, so the first threshold met wins, e.g. 935,000 gives S and
        // 699,999 gives F.
        if (r.score >= 1_000_000) return "φ";
        if (r.score >= 960_000) return "V";
        if (r.score >= 920_000) return "S";
        if (r.score >= 880_000) return "A";
        if (r.score >= 820_000) return "B";
        if (r.score >= 700_000) return "C";
        return "F";
    }

    public static void setBackgroundImage(ResultActivity activity, Bitmap bitmap) {
        if (bitmap != null) activity.backgroundView.setImageBitmap(bitmap);
    }

    public static void applyBlurredBackground(ResultActivity activity, Bitmap bitmap) {
        if (bitmap != null) activity.backgroundView.setImageBitmap(bitmap);
    }

    public static void startHintBounce(ResultActivity activity, ImageView view) {
        // Moves up by 12 dp, e.g. about −33 px at density 2.75, over 600 ms each way, repeating
        // forever.
        ObjectAnimator bounce = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f,
                -12f * activity.getResources().getDisplayMetrics().density);
        bounce.setDuration(600L);
        bounce.setRepeatCount(ValueAnimator.INFINITE);
        bounce.setRepeatMode(ValueAnimator.REVERSE);
        bounce.start();
    }

    public static void handleBackCallback(ResultActivity activity) {
        activity.finish();
    }

    public static void onBackButtonClick(ResultActivity activity, View view) {
        activity.finish();
    }

    public static void onRetryClick(ResultActivity activity, Bundle extras, View view) {
        Intent intent = new Intent(activity, PlayActivity.class);
        if (extras != null) intent.putExtras(extras);
        activity.startActivity(intent);
        // Finishing keeps the old result screen out of the back stack.
        activity.finish();
    }

    public static void onComposeClick(ResultActivity activity, View view) {
        // A second tap while composing, or a tap with no session, does nothing.
        if (activity.composing || activity.session == null) return;
        activity.composing = true;
        activity.composeButton.setText("合成中 0%");
        ProfileData profile = new ProfileData();
        profile.title = activity.session.title;
        profile.author = activity.session.artist;
        profile.score = activity.result.score;
        profile.label = gradeOf(activity.result);
        // The video size is fixed at 960×720.
        profile.width = 960;
        profile.height = 720;
        new Thread(new c_2(activity, activity.session, profile, "publish", 14), "result-video").start();
    }

    /** Code 0 reports progress, any other code a failure. Called from the composing thread. */
    public static void postProgress(ResultActivity activity, int code, String message) {
        // Switches to the UI thread because the button and toast are touched.
        activity.runOnUiThread(() -> {
            if (code == 0) {
                activity.composeButton.setText(message);
            } else {
                // Clearing the flag on failure lets the user try again.
                activity.composing = false;
                activity.composeButton.setText("生成视频");
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Worker thread: draws the chart replay (FrameCacheDrawer with ChartRenderer) and then the
     * result card (ResultCardRenderer) at 30 fps into an H.264 mp4 with MediaCodec and MediaMuxer.
     */
    public static void composeVideo(ResultActivity activity, PlaySession session, ProfileData profile, String channelId) {
        // Used below with code 0 for progress and code 1 for failure.
        ChartActionCallback progress = new ChartActionCallback(activity, 0);
        int w = profile.width, h = profile.height;
        // A timestamped name in the cache dir, so each compose writes a new file.
        File out = new File(activity.getCacheDir(), "result_" + System.currentTimeMillis() + ".mp4");
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            double end = 0;
            // The chart length is the latest of each note's ratio and either its hold end (type 3)
            // or its sect.
            for (Object o : session.notes) {
                ChartNoteEntry e = (ChartNoteEntry) o;
                end = Math.max(end, Math.max(e.ratio, e.note.type == 3 ? e.note.holdEndTime : e.note.sect));
            }
            // A missing chart or a NaN or infinite offset counts as 0.
            double offset = session.chart != null && Double.isFinite(session.chart.offset) ? session.chart.offset : 0;
            // Replay frames are (end + offset + timeOffset + 1 s) × 30, rounded up and at least 1.
            // E.g. end 120.0, offset 0.05 and timeOffset 0.12 give 121.17 × 30 = 3635.1, so 3636,
            // and a total of 3726 with the card.
            int splitFrame = Math.max(1, (int) Math.ceil((end + offset + session.timeOffset + 1.0) * 30));
            int total = splitFrame + CARD_FRAMES;
            FrameCacheDrawer drawer = new FrameCacheDrawer(new ResultCardRenderer(profile, activity.result),
                    new ChartRenderer(session), splitFrame);
            drawer.applyTypeface(activity, w, h, Typeface.DEFAULT_BOLD);

            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
            // Flexible YUV lets the codec choose a planar or semi-planar layout; fillYuv follows
            // whatever planes it offers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 4_000_000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // One key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer can't start until the encoder reports its output format.
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            int[] argb = new int[w * h];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // next is the frame to feed next; track stays -1 until the output format arrives.
            int next = 0, track = -1, lastPercent = -1;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Waits up to 10 ms for an input buffer, then goes on to drain output, so
                    // neither side stalls the other.
                    int in = codec.dequeueInputBuffer(10000L);
                    if (in >= 0) {
                        // Presentation time in microseconds, e.g. frame 45 is 1,500,000.
                        long pts = next * 1_000_000L / 30;
                        if (next == total) {
                            // After the last frame, an empty buffer flagged end-of-stream makes
                            // the encoder flush.
                            codec.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The drawer gets the frame index and that frame's time in seconds.
                            drawer.drawNote(canvas, w, h, next, next / 30.0);
                            frame.getPixels(argb, 0, w, 0, 0, w, h);
                            codec.queueInputBuffer(in, 0, fillYuv(codec, in, argb, w, h), pts, 0);
                            next++;
                            // Integer percent, posted only when it changes, so about 100 posts at
                            // most; e.g. frame 1863 of 3726 posts 50%.
                            int percent = next * 100 / total;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                progress.notifyResult(0, "合成中 " + percent + "%");
                            }
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000L);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Arrives once, before any encoded data; the track must exist before samples
                    // can be written.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (outIndex >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(outIndex);
                    // Codec config data is skipped because the muxer already has it from the
                    // output format; data that comes before the track exists is dropped.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0 && data != null) {
                        data.position(info.offset).limit(info.offset + info.size);
                        muxer.writeSampleData(track, data, info);
                    }
                    // Each dequeued output buffer is released, whether or not it was written.
                    codec.releaseOutputBuffer(outIndex, false);
                    // The loop ends only when the end-of-stream flag comes out of the encoder.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            // With no format the muxer never started, so this goes to the failure path.
            if (track < 0) throw new IllegalStateException("encoder gave no output format");
            muxer.stop();
            // Hands the finished file to the UI thread, together with the session, profile and
            // channel id.
            activity.runOnUiThread(new g_2(activity, out.getPath(), session, profile, channelId, 6));
        } catch (Throwable t) {
            // Any failure, including encoder setup, resets the button through code 1.
            progress.notifyResult(1, "视频合成失败");
        } finally {
            if (codec != null) {
                // stop can throw, e.g. when the codec never started; the error is ignored so
                // release still runs.
                try {
                    codec.stop();
                } catch (Throwable ignored) {
                }
                codec.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /** Writes one ARGB frame as YUV 4:2:0 into the encoder's input image or, without one, as I420. */
    public static int fillYuv(MediaCodec codec, int index, int[] argb, int w, int h) {
        Image image = null;
        try {
            // getInputImage may throw or return null; in that case the raw input buffer is filled
            // instead.
            image = codec.getInputImage(index);
        } catch (Throwable ignored) {
        }
        ByteBuffer plain = image == null ? codec.getInputBuffer(index) : null;
        int offset = 0;
        for (int p = 0; p < 3; p++) {
            // Plane 0 is Y at full size; planes 1 (U) and 2 (V) are halved in both directions and
            // take the top-left pixel of each 2×2 block.
            int sub = p == 0 ? 1 : 2;
            ByteBuffer buf = image != null ? image.getPlanes()[p].getBuffer() : plain;
            // Without an Image the layout is I420: tightly packed rows with one byte per sample.
            int rowStride = image != null ? image.getPlanes()[p].getRowStride() : w / sub;
            int pixelStride = image != null ? image.getPlanes()[p].getPixelStride() : 1;
            for (int y = 0; y < h / sub; y++) {
                for (int x = 0; x < w / sub; x++) {
                    int c = argb[y * sub * w + x * sub];
                    int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                    // Integer BT.601 limited-range coefficients; e.g. white (255,255,255) gives Y
                    // 235, U 128 and V 128.
                    int v = p == 0 ? ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16
                            : p == 1 ? ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128
                            : ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    buf.put(offset + y * rowStride + x * pixelStride, (byte) v);
                }
            }
            // In I420 the planes follow one another: U starts after w·h bytes of Y, and V after
            // another (w/2)(h/2).
            if (image == null) offset += (w / sub) * (h / sub);
        }
        // Size of one I420 frame in bytes, e.g. 960×720 gives 1,036,800.
        return w * h * 3 / 2;
    }

    public static void onComposeDone(ResultActivity activity, String path, PlaySession session, ProfileData profile, String channelId) {
        // Resets the button so another video can be made later.
        activity.composing = false;
        activity.composeButton.setText("生成视频");
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("songName", session.title);
        intent.putExtra("playResult", activity.result);
        // session.artist, filled from extra_difficulty, goes out as rating; this activity is not
        // finished and stays beneath the publish screen.
        intent.putExtra("rating", session.artist);
        activity.startActivity(intent);
    }
}
