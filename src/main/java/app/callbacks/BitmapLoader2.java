/*
 * Runs one of four jobs, chosen by kind. Kinds 0, 1 and 2 download an image over HTTP, optionally
 * downsample it, and hand the bitmap to a profile screen on the UI thread. Any other kind
 * refreshes a review screen's pending chart and video lists. The five-argument constructor fills
 * the shared fields for the image kinds, while the four-argument one fixes kind to 3 and reuses
 * the fields for two lists and a tab index. Each image branch swallows every exception and posts
 * nothing when no bitmap results.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.ReviewActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class BitmapLoader2 implements Runnable {
    /**
     * The owning screen, cast in run to ProfileActivity, ProfileEditActivity, ProfileFragment or
     * ReviewActivity according to kind, so the object passed must match the kind or the cast
     * throws ClassCastException.
     */
    public final Object target;
    /**
     * Holds the image URL for kinds 0 to 2 and the new chart list for the review refresh.
     */
    public final Object data;
    /**
     * For image kinds, the longest allowed side in pixels, where zero or less means decoding at
     * full size. For the review refresh, the tab index the lists were loaded for.
     */
    public final int maxSize;
    /**
     * Holds the ImageView for image kinds and the new video list for the review refresh.
     */
    public final Object view;
    public final int kind;

    public BitmapLoader2(Object target, String url, int maxSize, ImageView imageView, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = url;
        this.maxSize = maxSize;
        this.view = imageView;
    }

    /**
     * Used only for the review refresh. Kind is fixed at 3, so run takes its default branch.
     */
    public BitmapLoader2(ReviewActivity reviewActivity, ArrayList charts, ArrayList videos, int tab) {
        this.kind = 3;
        this.target = reviewActivity;
        this.data = charts;
        this.maxSize = tab;
        this.view = videos;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                String url = (String) this.data;
                ImageView imageView = (ImageView) this.view;
                profileActivity.getClass();
                Bitmap bitmap = null;
                try {
                    // Both connect and read time out after 8000 ms. A timeout throws, is caught
                    // below, and leaves the bitmap null.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream inputStream = connection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int maxSize = this.maxSize;
                    if (maxSize > 0) {
                        // First pass reads only the bounds to pick a power-of-two sample size
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        // Doubles the sample size until both sides fit. A 1000x600 image with
                        // maxSize 300 goes from 1 to 2 (width 500 is still too big) to 4
                        // (250x150), so sampleSize ends at 4.
                        int sampleSize = 1;
                        while (options.outHeight / sampleSize > maxSize || options.outWidth / sampleSize > maxSize) {
                            sampleSize *= 2;
                        }
                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        // The bounds pass consumed the stream, so the image is fetched a second
                        // time for the real decode. This second connection uses the same
                        // timeouts.
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        inputStream = connection.getInputStream();
                    }
                    // When maxSize is zero or less, this is the only decode, read straight from
                    // the first stream with default options.
                    Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    connection.disconnect();
                    bitmap = decoded;
                } catch (Exception unused) {
                }
                // A failed download or undecodable data leaves bitmap null, so nothing is posted
                // and the ImageView keeps what it already showed.
                if (bitmap != null) {
                    // Views may only be touched on the UI thread, so the bitmap and view are
                    // handed over through runOnUiThread.
                    profileActivity.runOnUiThread(new ImageViewUpdater(imageView, bitmap, 1));
                    return;
                }
                return;
            case 1:
                // Uses the same fetch and sample-size logic as kind 0, for the profile edit
                // screen. Here the first connection is disconnected before the second one is
                // opened.
                ProfileEditActivity profileEditActivity = (ProfileEditActivity) this.target;
                String editUrl = (String) this.data;
                ImageView editImageView = (ImageView) this.view;
                profileEditActivity.getClass();
                Bitmap editBitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(editUrl).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream inputStream = connection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int maxSize = this.maxSize;
                    if (maxSize > 0) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        int sampleSize = 1;
                        while (options.outHeight / sampleSize > maxSize || options.outWidth / sampleSize > maxSize) {
                            sampleSize *= 2;
                        }
                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        connection.disconnect();
                        connection = (HttpURLConnection) new URL(editUrl).openConnection();
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        inputStream = connection.getInputStream();
                    }
                    Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    connection.disconnect();
                    editBitmap = decoded;
                } catch (Exception unused) {
                }
                if (editBitmap != null) {
                    // ImageLoadTask receives the URL as well as the view and bitmap, with kind 0
                    // here and kind 1 in the fragment branch.
                    profileEditActivity.runOnUiThread(new ImageLoadTask(editUrl, editImageView, editBitmap, 0));
                    return;
                }
                return;
            case 2:
                // Fragment variant of the same download, with the same 8000 ms timeouts and
                // power-of-two sampling.
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                String fragmentUrl = (String) this.data;
                ImageView fragmentImageView = (ImageView) this.view;
                profileFragment.getClass();
                Bitmap fragmentBitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(fragmentUrl).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream inputStream = connection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int maxSize = this.maxSize;
                    if (maxSize > 0) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        int sampleSize = 1;
                        while (options.outHeight / sampleSize > maxSize || options.outWidth / sampleSize > maxSize) {
                            sampleSize *= 2;
                        }
                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        connection = (HttpURLConnection) new URL(fragmentUrl).openConnection();
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        inputStream = connection.getInputStream();
                    }
                    Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    connection.disconnect();
                    fragmentBitmap = decoded;
                } catch (Exception unused) {
                }
                // getActivity() returns null once the fragment is detached, so the result is then
                // dropped instead of posted.
                if (profileFragment.getActivity() != null && fragmentBitmap != null) {
                    profileFragment.getActivity().runOnUiThread(new ImageLoadTask(fragmentUrl, fragmentImageView, fragmentBitmap, 1));
                    return;
                }
                return;
            default:
                // Review refresh: both pending lists are replaced wholesale by the newly loaded
                // ones, and the badges are updated before the list view is touched.
                ReviewActivity reviewActivity = (ReviewActivity) this.target;
                List charts = (List) this.data;
                List videos = (List) this.view;
                // Clearing and then calling addAll keeps the same list objects, so anything
                // already holding pendingCharts or pendingVideos sees the new contents.
                reviewActivity.pendingCharts.clear();
                reviewActivity.pendingCharts.addAll(charts);
                reviewActivity.pendingVideos.clear();
                reviewActivity.pendingVideos.addAll(videos);
                reviewActivity.updateBadges();
                // The list is rebuilt only if the user is still on the tab these lists were loaded
                // for. Tab 1 shows videos and any other tab shows charts, and the adapter's flag
                // is true only for videos.
                if (reviewActivity.currentTab == this.maxSize) {
                    reviewActivity.reviewList.setAdapter(new ReviewAdapter(reviewActivity, this.maxSize == 1 ? reviewActivity.pendingVideos : reviewActivity.pendingCharts, this.maxSize == 1));
                    // The empty view is VISIBLE only when the shown list is empty, and GONE
                    // otherwise.
                    reviewActivity.emptyView.setVisibility((this.maxSize == 1 ? reviewActivity.pendingVideos : reviewActivity.pendingCharts).isEmpty() ? View.VISIBLE : View.GONE);
                    reviewActivity.emptyView.setText("暂无待审核内容");
                    return;
                }
                return;
        }
    }
}
