/*
 * Puts a bitmap onto a CircleImageView when run, but only if the view's tag still equals the tag
 * captured at construction, so the image is skipped once the view carries a different tag. Nothing
 * else about the view changes.
 */
package app.callbacks;

import android.graphics.Bitmap;

import com.ralvetix.landelor.ui.CircleImageView;

public final class AvatarUpdater implements Runnable {
    /**
     * Picks a switch branch in run; every value, including ones other than 0 and 1, leads to the
     * same tag check and bitmap set.
     */
    public final int mode;
    public final CircleImageView view;
    /**
     * Compared with view.getTag() through equals, so a String tag with the same text matches even
     * when it is a different object.
     */
    public final String tag;
    public final Bitmap bitmap;

    public AvatarUpdater(CircleImageView view, String tag, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.view = view;
        this.tag = tag;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                CircleImageView view = this.view;
                String tag = this.tag;
                Bitmap bitmap = this.bitmap;
                // A null tag also fails the check. The bitmap is set the same way in every mode.
                if (view.getTag() != null && view.getTag().equals(tag)) {
                    view.setImageBitmap(bitmap);
                }
                break;
            }
            case 1: {
                CircleImageView view = this.view;
                String tag = this.tag;
                Bitmap bitmap = this.bitmap;
                if (view.getTag() != null && view.getTag().equals(tag)) {
                    view.setImageBitmap(bitmap);
                }
                break;
            }
            default: {
                CircleImageView view = this.view;
                String tag = this.tag;
                Bitmap bitmap = this.bitmap;
                if (view.getTag() != null && view.getTag().equals(tag)) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }
}
