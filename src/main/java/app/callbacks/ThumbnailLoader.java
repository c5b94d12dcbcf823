package app.callbacks;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Size;

import com.ralvetix.landelor.ui.ImagePickerActivity;

/**
 * Loads the thumbnail of one MediaStore image on a background thread, keeps it in the picker's
 * cache and hands it to the cell on the UI thread (e_2 kind 8 checks the cell still shows it).
 */
public final class ThumbnailLoader implements Runnable {
    public final ImagePickerAdapter adapter;
    public final long imageId;
    public final PickerViewHolder holder;

    public ThumbnailLoader(ImagePickerAdapter adapter, long imageId, PickerViewHolder holder) {
        this.adapter = adapter;
        this.imageId = imageId;
        this.holder = holder;
    }

    @Override
    public void run() {
        ImagePickerActivity activity = adapter.activity;
        Bitmap bitmap = null;
        try {
            int size = Math.max(activity.itemSize, 96);
            bitmap = activity.getContentResolver().loadThumbnail(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
                    new Size(size, size), null);
        } catch (Exception ignored) {
        }
        if (bitmap != null) activity.sizeLimiter.put(imageId, bitmap);
        activity.runOnUiThread(new androidx.room.e_2(Long.valueOf(imageId), holder, bitmap, 8));
    }
}
