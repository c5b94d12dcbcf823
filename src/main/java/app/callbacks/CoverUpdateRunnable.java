/*
 * Reports the result of an image upload on the profile edit screen. On success it saves a
 * non-empty returned URL through AppUtils.saveProfileImages, as the avatar or as the background
 * with null for the other slot. It then marks the activity result OK and toasts that the image was
 * updated. On failure it only toasts that the upload failed.
 */
package app.callbacks;

import android.app.Activity;
import android.widget.Toast;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ProfileEditActivity;

public final class CoverUpdateRunnable implements Runnable {
    public final boolean success;
    public final boolean isAvatar;
    public final String text;
    public final ProfileEditActivity activity;

    public CoverUpdateRunnable(ProfileEditActivity profileEditActivity, boolean success, String url, boolean isAvatar) {
        this.activity = profileEditActivity;
        this.success = success;
        this.text = url;
        this.isAvatar = isAvatar;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        activity.getClass();
        if (success) {
            String url = text;
            // An empty URL skips saving but still sets the OK result and shows the success toast.
            if (!url.isEmpty()) {
                if (isAvatar) AppUtils.saveProfileImages(activity, url, null);
                else AppUtils.saveProfileImages(activity, null, url);
            }
            activity.setResult(Activity.RESULT_OK);
            Toast.makeText(activity, isAvatar ? "头像已更新" : "背景已更新", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
