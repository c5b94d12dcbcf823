/*
 * Enables the login submit button only while the agreement box is checked, dimming it to half
 * opacity otherwise.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.ralvetix.landelor.ui.LoginActivity;

public final class LoginCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        public final LoginActivity activity;

        public LoginCheckListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the agreement box itself rather than isChecked, so the result matches that box
            // whichever button this listener is attached to.
            boolean agreed = activity.agreeCheckBox.isChecked();
            activity.submitButton.setEnabled(agreed);
            activity.submitButton.setAlpha(agreed ? 1f : 0.5f);
        }
    }
