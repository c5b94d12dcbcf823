/*
 * Gets a cover bitmap through CoverFetcher.coverBitmap for a URL and hands it to the UI thread for
 * an image view. The action code decides how the result is posted.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.room.e_2;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.CoverFetcher;

public final class CoverLoadTask implements Runnable { public final ReviewActivity activity; public final String coverUrl; public final ImageView imageView; public final int action; public CoverLoadTask(ReviewActivity activity, String coverUrl, ImageView imageView, int action) { this.action = action; this.activity = activity; this.coverUrl = coverUrl; this.imageView = imageView; } @Override public final void run() { ReviewActivity reviewActivity = activity;
        String url = coverUrl;
        ImageView view = imageView;
        switch (action) {
            // Code 0 posts an ImageViewUpdater with code 2 only when a bitmap came back; a null
            // result leaves the view untouched.
            case 0:
                Bitmap coverBitmap = CoverFetcher.coverBitmap(url, null);
                if (coverBitmap != null) {
                    reviewActivity.runOnUiThread(new ImageViewUpdater(view, coverBitmap, 2));
                    return;
                }
                return;
            default:
                // Any other code always posts e_2 with code 20, the activity, the bitmap and the
                // view, even when the bitmap is null.
                final Bitmap coverBitmap2 = CoverFetcher.coverBitmap(url, null);
                reviewActivity.runOnUiThread(new e_2(reviewActivity, coverBitmap2, view, 20));
        }
    }
}
