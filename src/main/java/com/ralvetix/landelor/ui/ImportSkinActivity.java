/*
 * Imports a skin archive handed in by another app, makes it the selected skin, then posts UiTask 1
 * to the main thread. A failure appears as a long toast with the exception message.
 */
package com.ralvetix.landelor.ui;

import android.widget.Toast;

import app.callbacks.FileImportActivity;
import app.callbacks.UiTask;
import app.core.StringRes;

import java.io.File;
import java.io.IOException;

/** Opens a skin (.zip) sent from another app: imports and selects it. */
public class ImportSkinActivity extends FileImportActivity {
    public static final int DEFAULT_LIBRARY = 0;

    @Override
    public void importFile(File file) throws IOException {
        SkinManager.SkinEntry entry = SkinManager.importSkin(this, file);
        SkinManager.setSelectedSkinId(this, entry.id);
        runOnUiThread(new UiTask(this, 1));
    }

    @Override
    public void onImportError(Exception e) {
        Toast.makeText(this, getString(StringRes.toast_skin_import_failed, e.getMessage()), Toast.LENGTH_LONG).show();
    }

    @Override
    public String getProgressMessage() {
        return "正在导入皮肤…";
    }
}
