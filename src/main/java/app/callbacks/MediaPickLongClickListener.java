/*
 * Long-click handler that starts a system picker chosen by the mode and always consumes the event.
 * Mode 0 opens an audio document picker from the chart editor, but only when the editor's
 * musicPath names an existing file. Any other mode opens the gallery image picker from a
 * ProfileFragment. Results come back through each host's onActivityResult under the request code
 * shown.
 */
package app.callbacks;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.ralvetix.landelor.ui.ChartEditorActivity;

import java.io.File;

public final class MediaPickLongClickListener implements View.OnLongClickListener {
    public final Object target;
    public final int mode;

    public MediaPickLongClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View v) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                ChartEditorActivity chartEditorActivity = (ChartEditorActivity) target;
                // With no music path, or a path whose file is missing, the long click is still
                // consumed but nothing opens.
                if (chartEditorActivity.musicPath != null && new File(chartEditorActivity.musicPath).exists()) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("audio/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    chartEditorActivity.startActivityForResult(intent, 1001);
                }
                return true;
            default:
                ProfileFragment profileFragment = (ProfileFragment) target;
                profileFragment.getClass();
                Intent intentGet = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentGet.setType("image/*");
                profileFragment.startActivityForResult(intentGet, 2001);
                return true;
        }
    }
}
