/*
 * Shows the device's images in a four-column grid of square cells and loads their list on a
 * background thread through ImageLoadTask2. onCreate sets up the grid, its adapter and the cancel
 * button. It then either starts the load at once or first asks for media permission and starts it
 * from onRequestPermissionsResult. The count view, empty view, id list, cell size and thumbnail
 * cache are public fields, reachable by the code that is handed this activity.
 */
package com.ralvetix.landelor.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ClickDispatcher2;
import app.callbacks.ImageLoadTask2;
import app.callbacks.ImagePickerAdapter;
import app.core.LayoutIds;
import app.core.ViewIds;

import java.util.ArrayList;

/**
 * A grid of the device's images (MediaStore, newest first). Tapping one returns RESULT_OK with its
 * content Uri as the data.
 */
public class ImagePickerActivity extends AppCompatActivity {
    public static final int DEFAULT_SELECTION = 0;
    private static final int COLUMNS = 4;

    /** MediaStore ids (Long) of the images shown. */
    public final ArrayList selectedImages = new ArrayList();
    public ImagePickerAdapter pickerAdapter;
    public TextView countView;
    public View emptyView;
    /** Cell height in px (cells are square). */
    public int itemSize;
    /** Thumbnail cache by image id. */
    public final LruCache<Long, Bitmap> sizeLimiter = new LruCache<>(120);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_image_picker);
        countView = findViewById(ViewIds.picker_count);
        emptyView = findViewById(ViewIds.picker_empty);
        // Side of a square cell taken from the screen width, e.g. 1080 px / 4 = 270 px.
        itemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        RecyclerView grid = findViewById(ViewIds.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        pickerAdapter = new ImagePickerAdapter(this);
        grid.setAdapter(pickerAdapter);
        findViewById(ViewIds.picker_cancel).setOnClickListener(new ClickDispatcher2(this, 1));
        // Asks only when neither permission is held; either READ_MEDIA_IMAGES or
        // READ_EXTERNAL_STORAGE is enough to load right away.
        if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            // Loading waits for the permission answer.
            return;
        }
        new Thread(new ImageLoadTask2(this, 0)).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the load that onCreate held back while the permission request was pending.
        new Thread(new ImageLoadTask2(this, 0)).start();
    }
}
