/*
 * One click listener serves the profile edit screen's controls, with kind picking the action. 0
 * finishes the activity, 1 and 2 call pickImage with request code 8101, and 3 calls it with 8102.
 * 4 to 6 set gender to the private, male and female labels, and 7 or any other value saves.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ProfileEditActivity;

public final class ProfileEditClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfileEditActivity activity;

    public ProfileEditClickListener(ProfileEditActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        ProfileEditActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                activity.pickImage(8101);
                break;
            }
            case 2: {
                activity.pickImage(8101);
                break;
            }
            case 3: {
                activity.pickImage(8102);
                break;
            }
            case 4: {
                // setGender is passed the display label text itself rather than a code.
                activity.setGender("保密");
                break;
            }
            case 5: {
                activity.setGender("男");
                break;
            }
            case 6: {
                activity.setGender("女");
                break;
            }
            case 7: {
                activity.save();
                break;
            }
            default: {
                activity.save();
                break;
            }
        }
    }
}
