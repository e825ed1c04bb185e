package com.rensario.encchat.activities;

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
		
		// When the save returns false, no upload task is created, so its completion handling never
		// runs.
		if (DataAccessUtil.getInstance().saveProfilePhoto(this.owner.activity.context,
				this.owner.bitmap, true)) {
			
			ImageUploader task = new PhotoUploadTask(this,
					this.owner.activity.context, 1);
			task.setImage(new ImageItem(ImageItem.tempProfileImage()));
			ImageUploadQueue.getInstance().submit(task);
		}
	}
}
