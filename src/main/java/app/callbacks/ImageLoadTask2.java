/*
 * Loads the device's image ids for the picker and then refreshes its views. Mode 0 queries
 * MediaStore on the calling thread and posts the ids to the UI thread. There they are stored in
 * the activity's selectedImages list, and mode 1 runs inline. Mode 1 notifies the adapter, shows
 * the count and toggles the empty view, so it must run on the UI thread.
 */
package app.callbacks;

import android.database.Cursor;
import android.provider.MediaStore;

import android.view.View;
import com.ralvetix.landelor.ui.ImagePickerActivity;

import java.util.ArrayList;

 public final class ImageLoadTask2 implements Runnable {
        public final int mode;
        public final ImagePickerActivity activity;

        public ImageLoadTask2(ImagePickerActivity activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override // java.lang.Runnable
        public final void run() {
            int mode = this.mode;
            ImagePickerActivity imagePickerActivity = this.activity;
            switch (mode) {
                case 0:
                    imagePickerActivity.getClass();
                    // Collect the ids of all images, newest first
                    ArrayList imageIds = new ArrayList();
                    String[] projection = {"_id"};
                    try {
                        // Only the _id column is requested, and rows come sorted by date_added
                        // descending. Any query failure is swallowed, which leaves the list empty
                        // so the picker shows its empty view.
                        Cursor cursor = imagePickerActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
                        if (cursor != null) {
                            try {
                                int idColumn = cursor.getColumnIndexOrThrow("_id");
                                while (cursor.moveToNext()) {
                                    imageIds.add(Long.valueOf(cursor.getLong(idColumn)));
                                }
                            } catch (Throwable error) {
                                // On an error mid-read, the cursor is closed here and the error is
                                // rethrown to the outer catch, with any close failure attached as
                                // suppressed.
                                try {
                                    cursor.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                                throw error;
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception ignored) {
                    }
                    final ImagePickerActivity target = imagePickerActivity;
                    final ArrayList loadedIds = imageIds;
                    imagePickerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before addAll makes the list hold exactly the latest query
                            // result instead of appending to an earlier load.
                            target.selectedImages.clear();
                            target.selectedImages.addAll(loadedIds);
                            new ImageLoadTask2(target, 1).run();
                        }
                    });
                    return;
                default:
                    imagePickerActivity.pickerAdapter.notifyDataSetChanged();
                    // For example, 12 ids show "12 张".
                    imagePickerActivity.countView.setText(imagePickerActivity.selectedImages.size() + " 张");
                    // The empty view shows only when there are no images.
                    imagePickerActivity.emptyView.setVisibility(imagePickerActivity.selectedImages.isEmpty() ? View.VISIBLE : View.GONE);
                    return;
            }
        }
    }
