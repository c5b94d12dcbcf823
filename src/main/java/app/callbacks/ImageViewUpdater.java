/*
 * Sets a bitmap on an ImageView when run as a Runnable. In mode 0 it also makes the view visible.
 * Every other mode only sets the bitmap and leaves visibility as it was.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

    public final class ImageViewUpdater implements Runnable {
            public final ImageView imageView;
            public final Bitmap bitmap;
            /**
             * 0 also shows the view; 1 and every other value behave the same.
             */
            public final int mode;

            public ImageViewUpdater(ImageView imageView, Bitmap bitmap, int mode) {
                this.mode = mode;
                this.imageView = imageView;
                this.bitmap = bitmap;
            }

            @Override
            public final void run() {
                ImageView imageView = this.imageView;
                Bitmap bitmap = this.bitmap;
                switch (this.mode) {
                    case 0: {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        imageView.setImageBitmap(bitmap);
                        break;
                    }
                    default: {
                        imageView.setImageBitmap(bitmap);
                        break;
                    }
                }
            }
        }
