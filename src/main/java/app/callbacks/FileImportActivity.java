/*
 * Base activity for importing a file passed by Uri. onCreate, which subclasses cannot override,
 * finishes at once when the launching Intent carries no data. Otherwise it shows a non-cancelable
 * progress dialog with the subclass's message and starts a new thread with the activity, the Uri
 * and the dialog. Subclasses supply importFile, onImportError and getProgressMessage.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.e_2;

import java.io.File;
import java.io.IOException;

public abstract class FileImportActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Uri data;
        if (getIntent() != null) {
            data = getIntent().getData();
        } else {
            data = null;
        }
        if (data == null) {
            finish();
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getProgressMessage());
        dialog.show();
        new Thread(new e_2(this, data, dialog, 4)).start();
    }

    public abstract void importFile(File file) throws IOException;

    public abstract void onImportError(Exception e);

    public abstract String getProgressMessage();
}
