/*
 * Turns a tap on a gallery row into the picker's result. It builds the MediaStore content URI for
 * the stored image id, returns it as the data of a RESULT_OK intent, and finishes the adapter's
 * activity.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

public final class MediaPickClickListener implements View.OnClickListener {
    public final ImagePickerAdapter holder;
    public final long mediaId;

    public MediaPickClickListener(ImagePickerAdapter adapter, long imageId) {
        this.holder = adapter;
        this.mediaId = imageId;
    }

    @Override
    public final void onClick(View view) {
        ImagePickerAdapter adapter = this.holder;
        long id = this.mediaId;
        adapter.getClass();
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        Intent data = new Intent();
        data.setData(contentUri);
        Activity activity = adapter.activity;
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
