/*
 * Shows a loaded bitmap in a circular avatar view and hides its text placeholder. It does this
 * only if the view's tag still equals the tag captured when the load began. Both type branches run
 * the same check and the same updates, so a recycled view that was rebound in the meantime is left
 * alone.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.ralvetix.landelor.ui.CircleImageView;

public final class ImageApplyTask implements Runnable {
    public final int type;
    public final CircleImageView imageView;
    public final String tag;
    public final Bitmap bitmap;
    public final TextView placeholderView;

    public ImageApplyTask(CircleImageView imageView, String tag, Bitmap bitmap, TextView placeholderView, int type) {
        this.type = type;
        this.imageView = imageView;
        this.tag = tag;
        this.bitmap = bitmap;
        this.placeholderView = placeholderView;
    }

    @Override
    public final void run() {
        // A null tag, as set for rows with no user name, never matches.
        switch (type) {
            case 0:
                // Only apply if the view has not been rebound to another image meanwhile
                if (imageView.getTag() != null && imageView.getTag().equals(tag)) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(android.view.View.VISIBLE);
                    placeholderView.setVisibility(android.view.View.GONE);
                }
                break;
            default:
                if (imageView.getTag() != null && imageView.getTag().equals(tag)) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(android.view.View.VISIBLE);
                    placeholderView.setVisibility(android.view.View.GONE);
                }
                break;
        }
    }
}
