package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralvetix.landelor.ui.ProfileActivity;
import com.ralvetix.landelor.ui.ProfileEditActivity;
import com.ralvetix.landelor.ui.ReviewActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Kinds 0 to 2 fetch a bitmap off the UI thread for ProfileActivity, ProfileEditActivity or
 * ProfileFragment. Any other kind refreshes ReviewActivity's pending lists. The fields are shared,
 * so their meaning depends on the kind.
 */
public final class BitmapLoader2 implements Runnable {
    public final Object target;
    public final Object data;
    public final int maxSize;
    public final Object view;
    public final int kind;

    /**
     * maxSize is the longest side allowed after sampling. Zero or less decodes the image at full
     * size.
     */
    public BitmapLoader2(Object obj, String str, int i, ImageView imageView, int i2) {
        this.kind = i2;
        this.target = obj;
        this.data = str;
        this.maxSize = i;
        this.view = imageView;
    }

    /**
     * Always kind 3. Here data is the chart list, view the video list, and maxSize the tab index
     * to refresh.
     */
    public BitmapLoader2(ReviewActivity reviewActivity, ArrayList arrayList, ArrayList arrayList2, int i) {
        this.kind = 3;
        this.target = reviewActivity;
        this.data = arrayList;
        this.maxSize = i;
        this.view = arrayList2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                String str = (String) this.data;
                ImageView imageView = (ImageView) this.view;
                profileActivity.getClass();
                Bitmap bitmap = null;
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
                    httpURLConnection.setConnectTimeout(8000);
                    httpURLConnection.setReadTimeout(8000);
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int i2 = this.maxSize;
                    if (i2 > 0) {
                        // First pass reads only the bounds to pick a power-of-two sample size
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        int i3 = 1;
                        // Doubles the sample size until both sides fit within maxSize. Example:
                        // 3000x2000 with maxSize 800 gives 4, which decodes at 750x500.
                        while (options.outHeight / i3 > i2 || options.outWidth / i3 > i2) {
                            i3 *= 2;
                        }
                        options.inSampleSize = i3;
                        options.inJustDecodeBounds = false;
                        // The bounds pass consumed the stream, so the image is fetched a second
                        // time for the real decode. This second connection uses the same
                        // timeouts.
                        httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
                        httpURLConnection.setConnectTimeout(8000);
                        httpURLConnection.setReadTimeout(8000);
                        inputStream = httpURLConnection.getInputStream();
                    }
                    // decodeStream returns null for data it cannot decode, and then nothing is
                    // posted.
                    Bitmap decodeStream = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    httpURLConnection.disconnect();
                    bitmap = decodeStream;
                } catch (Exception unused) {
                }
                if (bitmap != null) {
                    // The ImageView is updated only on the UI thread.
                    profileActivity.runOnUiThread(new ImageViewUpdater(imageView, bitmap, 1));
                    return;
                }
                return;
            case 1:
                ProfileEditActivity profileEditActivity = (ProfileEditActivity) this.target;
                String str2 = (String) this.data;
                ImageView imageView2 = (ImageView) this.view;
                profileEditActivity.getClass();
                Bitmap bitmap2 = null;
                try {
                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) new URL(str2).openConnection();
                    httpURLConnection2.setConnectTimeout(8000);
                    httpURLConnection2.setReadTimeout(8000);
                    InputStream inputStream2 = httpURLConnection2.getInputStream();
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    int i5 = this.maxSize;
                    if (i5 > 0) {
                        options2.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream2, null, options2);
                        inputStream2.close();
                        int i6 = 1;
                        while (options2.outHeight / i6 > i5 || options2.outWidth / i6 > i5) {
                            i6 *= 2;
                        }
                        options2.inSampleSize = i6;
                        options2.inJustDecodeBounds = false;
                        // Kind 1 also disconnects the first connection before fetching again.
                        httpURLConnection2.disconnect();
                        httpURLConnection2 = (HttpURLConnection) new URL(str2).openConnection();
                        httpURLConnection2.setConnectTimeout(8000);
                        httpURLConnection2.setReadTimeout(8000);
                        inputStream2 = httpURLConnection2.getInputStream();
                    }
                    Bitmap decodeStream3 = BitmapFactory.decodeStream(inputStream2, null, options2);
                    inputStream2.close();
                    httpURLConnection2.disconnect();
                    bitmap2 = decodeStream3;
                } catch (Exception unused2) {
                }
                if (bitmap2 != null) {
                    profileEditActivity.runOnUiThread(new ImageLoadTask(str2, imageView2, bitmap2, 0));
                    return;
                }
                return;
            case 2:
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                String str3 = (String) this.data;
                ImageView imageView3 = (ImageView) this.view;
                profileFragment.getClass();
                Bitmap bitmap3 = null;
                try {
                    HttpURLConnection httpURLConnection3 = (HttpURLConnection) new URL(str3).openConnection();
                    httpURLConnection3.setConnectTimeout(8000);
                    httpURLConnection3.setReadTimeout(8000);
                    InputStream inputStream3 = httpURLConnection3.getInputStream();
                    BitmapFactory.Options options3 = new BitmapFactory.Options();
                    int i8 = this.maxSize;
                    if (i8 > 0) {
                        options3.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream3, null, options3);
                        inputStream3.close();
                        int i9 = 1;
                        while (options3.outHeight / i9 > i8 || options3.outWidth / i9 > i8) {
                            i9 *= 2;
                        }
                        options3.inSampleSize = i9;
                        options3.inJustDecodeBounds = false;
                        httpURLConnection3 = (HttpURLConnection) new URL(str3).openConnection();
                        httpURLConnection3.setConnectTimeout(8000);
                        httpURLConnection3.setReadTimeout(8000);
                        inputStream3 = httpURLConnection3.getInputStream();
                    }
                    Bitmap decodeStream4 = BitmapFactory.decodeStream(inputStream3, null, options3);
                    inputStream3.close();
                    httpURLConnection3.disconnect();
                    bitmap3 = decodeStream4;
                } catch (Exception unused3) {
                }
                // Nothing is posted once the fragment has no activity, since there is no UI thread
                // to post to.
                if (profileFragment.getActivity() != null && bitmap3 != null) {
                    profileFragment.getActivity().runOnUiThread(new ImageLoadTask(str3, imageView3, bitmap3, 1));
                    return;
                }
                return;
            default:
                ReviewActivity reviewActivity = (ReviewActivity) this.target;
                List list = (List) this.data;
                List list2 = (List) this.view;
                // The lists are cleared and refilled rather than reassigned, so anything holding
                // these same list objects sees the new contents.
                reviewActivity.pendingCharts.clear();
                reviewActivity.pendingCharts.addAll(list);
                reviewActivity.pendingVideos.clear();
                reviewActivity.pendingVideos.addAll(list2);
                reviewActivity.updateBadges();
                // The adapter is rebuilt only when the visible tab is the one loaded. Tab 1 shows
                // videos; any other tab shows charts.
                if (reviewActivity.currentTab == this.maxSize) {
                    reviewActivity.reviewList.setAdapter(new ReviewAdapter(reviewActivity, this.maxSize == 1 ? reviewActivity.pendingVideos : reviewActivity.pendingCharts, this.maxSize == 1));
                    // The empty view is VISIBLE (0) only when the shown list is empty, and GONE
                    // (8) otherwise.
                    reviewActivity.emptyView.setVisibility((this.maxSize == 1 ? reviewActivity.pendingVideos : reviewActivity.pendingCharts).isEmpty() ? 0 : 8);
                    reviewActivity.emptyView.setText("暂无待审核内容");
                    return;
                }
                return;
        }
    }
}
