/*
 * Shows the uploaded profile bitmap in the profile image view, re-lays out its container and hides
 * the placeholder title. It reaches the activity through the task's starter chain.
 */
package com.rensario.encchat.activities;

import android.view.View;

class ShowPhotoRunnable implements Runnable {
	final PhotoUploadTask owner;

	ShowPhotoRunnable(PhotoUploadTask owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.owner.owner.activity.profileImageView
				.setImageBitmap(this.owner.owner.owner.bitmap);
		this.owner.owner.owner.activity.profileImageView.setVisibility(View.VISIBLE);
		this.owner.owner.owner.activity.profileImageLayout.requestLayout();
		this.owner.owner.owner.activity.profileImageTitle.setVisibility(View.INVISIBLE);
	}
}
