/*
 * Collects a new chart's details from six text inputs plus an optional cover image, and gives taps
 * on back, the cover box and create to ChartCreateClickListener2 instances holding this activity.
 * When a picker result arrives with REQ_PICK_COVER, the image is first copied into the cache
 * directory and coverTmpPath is pointed at that copy. A downsampled bitmap is then decoded from
 * the copy for the preview.
 */
package com.ralvetix.landelor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ChartCreateClickListener2;

public class NewChartActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult requires; results carrying any other code are ignored.
     */
    private static final int REQ_PICK_COVER = 9101;

    /** Read by the click listener's branches; its value is not used. */
    public static int DEFAULT_FLAG;

    public EditText etName, etBpm, etOffset, etCharter, etComposer, etDifficulty;
    public ImageView coverImg;
    public TextView coverHint;
    /**
     * Empty until a cover copy succeeds; afterwards the absolute path of the cached copy, replaced
     * by each later successful pick.
     */
    public String coverTmpPath = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_new_chart);

        // White bars need the light appearance set below so status and navigation icons are drawn
        // dark and stay visible.
        getWindow().setStatusBarColor(android.graphics.Color.WHITE);
        getWindow().setNavigationBarColor(android.graphics.Color.WHITE);
        androidx.core.view.WindowInsetsControllerCompat wic =
                androidx.core.view.WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(true);
        wic.setAppearanceLightNavigationBars(true);

        coverImg = findViewById(ViewIds.coverImg);
        coverHint = findViewById(ViewIds.coverHint);
        etName = findViewById(ViewIds.etName);
        etBpm = findViewById(ViewIds.etBpm);
        etOffset = findViewById(ViewIds.etOffset);
        etCharter = findViewById(ViewIds.etCharter);
        etComposer = findViewById(ViewIds.etComposer);
        etDifficulty = findViewById(ViewIds.etDifficulty);

        findViewById(ViewIds.btnBack).setOnClickListener(new ChartCreateClickListener2(this, 0));
        findViewById(ViewIds.coverBox).setOnClickListener(new ChartCreateClickListener2(this, 1));
        findViewById(ViewIds.btnCreate).setOnClickListener(new ChartCreateClickListener2(this, 2));
    }

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (req != REQ_PICK_COVER || res != RESULT_OK || data == null) return;
        Uri uri = data.getData();
        if (uri == null) return;

        // 先把所选图片复制到缓存目录
        java.io.File out = new java.io.File(getCacheDir(),
                "newchart_cover_" + System.currentTimeMillis() + ".jpg");
        // The millisecond timestamp gives each pick its own file name. On any failure, including a
        // null stream, a toast is shown and the method returns before coverTmpPath or the preview
        // change.
        try (java.io.InputStream in = getContentResolver().openInputStream(uri);
             java.io.FileOutputStream fos = new java.io.FileOutputStream(out)) {
            if (in == null) throw new Exception("open failed");
            byte[] b = new byte[8192]; int n;
            while ((n = in.read(b)) > 0) fos.write(b, 0, n);
        } catch (Exception e) {
            Toast.makeText(this, "封面读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        coverTmpPath = out.getAbsolutePath();

        // 按 2 的幂下采样解码，使最长边不超过 528
        Bitmap small;
        try {
            android.graphics.BitmapFactory.Options bo = new android.graphics.BitmapFactory.Options();
            bo.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(coverTmpPath, bo);
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; if
            // either is unknown, 264 is used, which gives sample 1. Example: a 2000 px side gives
            // 2000>528 so 2, 1000>528 so 4, then 500 stops, decoding at about 500 px.
            int sample = 1, w = bo.outWidth > 0 ? bo.outWidth : 264, h = bo.outHeight > 0 ? bo.outHeight : 264;
            int maxSide = Math.max(w, h) ;
            while (maxSide / sample > 528) sample *= 2;
            // inSampleSize only applies on this second, real decode; if it fails or returns null,
            // the path is still kept but the preview and hint are left unchanged.
            bo.inJustDecodeBounds = false; bo.inSampleSize = sample;
            small = android.graphics.BitmapFactory.decodeFile(coverTmpPath, bo);
        } catch (Exception e) {
            small = null;
        }
        if (small != null) {
            coverImg.setImageBitmap(small);
            coverHint.setVisibility(View.GONE);
        }
    }
}
