/*
 * Handles taps on the profile setup screen by action code. Codes 0 and 2 mark the profile done and
 * close with RESULT_OK, 1 submits the form on a background thread, and any other opens the gallery
 * image picker.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.ProfileSetupActivity;

public final class ProfileSetupClickListener
implements android.view.View.OnClickListener {
	public final int action;

	public final ProfileSetupActivity activity;

	public ProfileSetupClickListener(ProfileSetupActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(android.view.View v) {
		int action = this.action;
		ProfileSetupActivity activity = this.activity;
		switch (action) {
			case 0: {
				activity.getClass();
				AppUtils.markProfileDone(activity);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				return;
			}
			case 1: {
				String nickname = activity.nameInput.getText().toString().trim();
				// Taking the spinner position modulo 3 keeps the index inside the three-entry
				// array, so position 4 gives index 1. Position 0 gives an empty gender.
				String gender = new String[]{"", "\u7537", "\u5973"}[activity.genderSpinner.getSelectedItemPosition() % 3];
				var avatarUri = activity.avatarUri;

				// The button is disabled before the thread starts, so a second tap cannot submit
				// again in the meantime.
				activity.mainButton.setEnabled(false);

				new Thread(new androidx.work.impl.c_2(activity, nickname, gender, avatarUri, 13)).start();
				return;
			}
			case 2: {
				activity.getClass();
				AppUtils.markProfileDone(activity);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				return;
			}
			default: {
				activity.getClass();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				// Request code 7001 identifies the picked image when it returns in
				// onActivityResult.
				activity.startActivityForResult(intent, 7001);
				return;
			}
		}
	}
}
