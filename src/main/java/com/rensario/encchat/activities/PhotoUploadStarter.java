package com.rensario.encchat.activities;

import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.util.ImageUploadQueue;
import com.rensario.encchat.util.ImageUploader;
import com.rensario.encchat.ui.screen.LoadingScreen;

/**
 * Saves the owner's bitmap as a temporary profile photo and queues its upload only when that save
 * succeeds.
 */
class PhotoUploadStarter implements Runnable {
	
	final ProfileProgressRunnable owner;
	final LoadingScreen screen;

	
	PhotoUploadStarter(ProfileProgressRunnable owner, LoadingScreen screen){
		this.owner = owner;
		this.screen = screen;
	}

	@Override
	public void run() {		
		
		// When the save returns false, no upload task is created, so the loading screen is dismissed
		// here and the photo is reverted with the warning an upload failure shows.
		if (DataAccessUtil.getInstance().saveProfilePhoto(this.owner.activity.context,
				this.owner.bitmap, true)) {
			
			ImageUploader task = new PhotoUploadTask(this,
					this.owner.activity.context, 1);
			task.setImage(new ImageItem(ImageItem.tempProfileImage()));
			ImageUploadQueue.getInstance().submit(task);
		} else {
			this.screen.dismissDialog();
			this.owner.activity.refreshOption(1);
			Validator.showWarningDialog(this.owner.activity,
					R.string.img_send_error_profileSettings);
		}
	}
}
