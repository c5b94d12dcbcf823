/*
 * Sets a loaded bitmap on an `ImageView` as a `Runnable`, choosing by `mode` either an inline tag
 * check or one of the `CoverFetcher` / `ImageUploader` helpers. The two constructors differ only
 * in argument order and store the same four fields. The bitmap is applied only when the view's tag
 * still matches the tag captured with it, so a view reused for another item keeps its newer image.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.ImageUploader;

public final class ImageLoadTask implements Runnable {
    public final int mode;
    public final ImageView view;
    public final String tag;
    public final Bitmap bitmap;

    // mode 0 = ProfileEditActivity ; 1 = ProfileFragment ;
    // mode 2 = CoverFetcher.applyIfTagMatches ; 3 = CoverFetcher.applyCoverIfTagMatches ;
    // mode 4 = CoverFetcher.applyAvatarIfTagMatches ; default = ImageUploader.setBitmapIfTagMatches
    public ImageLoadTask(ImageView view, String tag, Bitmap bitmap, int mode) {
        this.mode = mode; this.view = view; this.tag = tag; this.bitmap = bitmap;
    }

    public ImageLoadTask(String tag, ImageView view, Bitmap bitmap, int mode) {
        this.mode = mode; this.tag = tag; this.view = view; this.bitmap = bitmap;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Modes 0 and 1 run the same inline check. `tag` must be non-null, because
                // `equals` is called on it.
                if (tag.equals(view.getTag()))
                    view.setImageBitmap(bitmap);
                return;
            case 1:
                if (tag.equals(view.getTag()))
                    view.setImageBitmap(bitmap);
                return;
            case 2:
                CoverFetcher.applyIfTagMatches(view, tag, bitmap);
                return;
            case 3:
                CoverFetcher.applyCoverIfTagMatches(view, tag, bitmap);
                return;
            case 4:
                CoverFetcher.applyAvatarIfTagMatches(view, tag, bitmap);
                return;
            // Any mode other than 0–4 uses `ImageUploader`'s tag-checked setter.
            default:
                ImageUploader.setBitmapIfTagMatches(view, tag, bitmap);
        }
    }
}
