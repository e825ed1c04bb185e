/*
 * Upload task for a new profile photo, created by PhotoUploadStarter. When the upload finishes it
 * dismisses the loading screen and deletes the temporary profile files. It then either shows and
 * stores the new bitmap or reverts the photo option and warns.
 */
package com.rensario.encchat.activities;

import android.content.Context;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageUploader;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;

class PhotoUploadTask extends ImageUploader {

	final PhotoUploadStarter owner;

	PhotoUploadTask(PhotoUploadStarter owner,
			Context context, int type) {
		super(context, type);
		this.owner = owner;
	}

	@Override
	public void processComplete(int uploadResult) {
		// Dismissal is posted to the UI thread before the result is checked, so the loading screen
		// closes on success and failure alike.
		this.owner.owner.activity.runOnUiThread(new ScreenRefresher(this));
		
		
		DataAccessUtil.getInstance().deletePhoto(
				"profile/profile_temp.jpeg");
		DataAccessUtil.getInstance().deletePhoto(
				"profile/F_ORI_IMG_"
						+ this.owner.owner.activity.userSettings.getJid());
		DataAccessUtil.getInstance()
				.deletePhoto("profile/F_IMG_"
						+ this.owner.owner.activity.userSettings.getJid());

		// Success needs a bitmap, an upload result of 1 and a response without error; result 1
		// with an error response still counts as failure.
		boolean isSuccess = this.owner.owner.bitmap != null && uploadResult == 1
				&& !getResponseObject().hasError();

		AppLogger.logDebug("ProfileRegistrationActivity",
				"setProfileImage isSuccess: " + isSuccess);
		if (isSuccess) {
			this.owner.owner.activity.runOnUiThread(new ShowPhotoRunnable(this));
			String message = "Photo has just been changed";
			Logger.getInstance().logError(
					"ProfileRegistrationActivity", "PROFILE_CHANGE_PHOTO",
					message, "MASKINGID",
					AppSettings.getActivationKey());
			
			// Saved again with the flag false, after the temporary copies were deleted above.
			DataAccessUtil.getInstance().saveProfilePhoto(
					this.owner.owner.activity.context, this.owner.owner.bitmap, false);
			// Evicts the cached avatar keyed by the activation secret so the old image is not
			// served from the cache.
			AvatarImageLoader.getInstance(this.owner.owner.activity.context).deleteCachedImage(
					AppSettings.getActivationSecret());
			
			this.owner.owner.activity.analytics.trackEvent("User Profile", "Add photo", "Click");
		} else {
			this.owner.owner.activity.refreshOption(1);
			Validator.showWarningDialog(this.owner.owner.activity,
					R.string.img_send_error_profileSettings);
		}
	}

}
