/*
 * Runnable that dismisses the loading screen held by the photo upload starter.
 */
package com.rensario.encchat.activities;

class ScreenRefresher implements Runnable {
	final PhotoUploadTask owner;

	ScreenRefresher(PhotoUploadTask owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.owner.screen.dismissDialog();
	}
}
