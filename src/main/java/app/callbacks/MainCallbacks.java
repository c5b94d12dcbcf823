/*
 * Adapts MainActivity to five callback interfaces, so one object can be handed to the image
 * uploader, the grid loader, login prompts and the item and JSON result sources. The two result
 * callbacks pass their data to runnables posted on the activity's UI thread. The upload callback
 * stores the chosen path and toggles the comment views, and refresh restarts the activity's
 * loading. The only thing this object holds is the activity reference; every change lands on
 * MainActivity.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.util.GridLoadMore;
import com.ralvetix.landelor.util.ImageUploader;

import app.landelor.support.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

// MainActivity 的回调集合：图片上传结果、列表加载、登录跳转、刷新
public final class MainCallbacks
        implements ImageUploader.Callback, GridLoadMore.Loader, LoginListener, ItemsCallback, JsonResultCallback {
    public final MainActivity activity;

    public MainCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean success, JSONObject result) {
        // This read of bitmapCache is never used afterwards.
        // Handlers are posted through runOnUiThread so they touch views on the main thread.
        this.activity.runOnUiThread(new androidx.work.impl.b(this.activity, success, result, 3));
    }

    @Override
    public final void onLoaded(int index, ArrayList items) {
        this.activity.runOnUiThread(new androidx.profileinstaller.a_2(this.activity, items, index, 2));
    }

    @Override
    public final void onLoginRequired(LandelorDialog dialog) {
        // The login outcome comes back to MainActivity's result callback under request code 1001.
        this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 1001);
    }

    @Override
    public final void onDone(boolean success, String path, String error) {
        // A failed upload or an empty path only shows the error text as a short toast and leaves
        // pendingImagePath and both views unchanged.
        if (!success || path.isEmpty()) {
            Toast.makeText(this.activity, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is stored before the view checks, so it is kept even when the comment views are
        // absent.
        this.activity.pendingImagePath = path;
        View preview = this.activity.commentPreview;
        if (preview != null) {
            // The image button below gets INVISIBLE, so it keeps its space in the layout.
            preview.setVisibility(View.VISIBLE);
            ImageUploader.loadInto(this.activity.commentPreview, path, AppUtils.getServerUrl(this.activity));
        }
        View imageButton = this.activity.commentImageButton;
        if (imageButton != null) {
            imageButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void refresh() {
        this.activity.startLoading();
    }
}
