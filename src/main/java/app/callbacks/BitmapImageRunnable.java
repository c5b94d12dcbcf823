/*
 * Wraps a bitmap-and-ImageView step for PlayActivity so it can be posted as a Runnable. The
 * parameter order of the constructor chooses the method: (bitmap, view) sets type 1 and calls
 * applyBitmap, while (view, bitmap) sets type 0 and calls displayBitmap.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvetix.landelor.ui.PlayActivity;

public final class BitmapImageRunnable implements Runnable {
    public final int type;
    public final PlayActivity activity;
    public final Bitmap bitmap;
    public final ImageView iv;

    public BitmapImageRunnable(PlayActivity activity, Bitmap bitmap, ImageView iv) {
        this.type = 1;
        this.activity = activity;
        this.bitmap = bitmap;
        this.iv = iv;
    }

    public BitmapImageRunnable(PlayActivity activity, ImageView iv, Bitmap bitmap) {
        this.type = 0;
        this.activity = activity;
        this.iv = iv;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0: {
                PlayActivity.displayBitmap(this.activity, this.bitmap, this.iv);
                break;
            }
            default: {
                PlayActivity.applyBitmap(this.activity, this.bitmap, this.iv);
            }
        }
    }
}
