/*
 * Handles taps on a skin option in settings. Type 0 opens a confirmation dialog to delete the
 * skin, and its positive button runs MultiCallback type 7 with the skin id. Any other type selects
 * the skin at once, redraws the list and shows a toast with the skin's name.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import app.core.StringRes;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.SkinManager;

public final class SkinOptionClickListener implements View.OnClickListener {
    public final int type;
    public final SettingsActivity activity;
    public final String skinId;
    public final SkinManager.SkinEntry skin;

    public SkinOptionClickListener(SettingsActivity activity, String skinId, SkinManager.SkinEntry skin, int type) {
        this.type = type;
        this.activity = activity;
        this.skinId = skinId;
        this.skin = skin;
    }

    @Override
    public void onClick(View v) {
        switch (this.type) {
            case 0: {
                SettingsActivity activity = this.activity;
                String skinId = this.skinId;
                SkinManager.SkinEntry skin = this.skin;
                // The skin's display name fills the confirmation message, while skinId, not the
                // name, goes to the delete callback.
                Object[] formatArgs = new Object[]{skin.name};
                DialogBuilder dialog = new DialogBuilder(activity);
                dialog.title = activity.getString(StringRes.skin_delete);
                dialog.message = activity.getString(StringRes.skin_delete_confirm, formatArgs);
                String positive = activity.getString(StringRes.skin_delete);
                MultiCallback onDelete = new MultiCallback(7, activity, skinId);
                dialog.positiveText = positive;
                dialog.positiveStyle = onDelete;
                dialog.negativeText = activity.getString(android.R.string.cancel);
                // A null negative style leaves cancel with no action of its own.
                dialog.negativeStyle = null;
                dialog.show();
                break;
            }
            default: {
                SettingsActivity activity = this.activity;
                String skinId = this.skinId;
                SkinManager.SkinEntry skin = this.skin;
                // The selection is stored before refreshSkinList, so the rebuilt list reflects the
                // new choice.
                SkinManager.setSelectedSkinId(activity, skinId);
                activity.refreshSkinList();
                Toast.makeText(activity, activity.getString(StringRes.skin_selected) + "\uff1a" + skin.name, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
