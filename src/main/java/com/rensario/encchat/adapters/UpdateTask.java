/*
 * Runnable, posted by playVideo after it starts the player, that dismisses the adapter's loading
 * dialog when one is set.
 */
package com.rensario.encchat.adapters;

class UpdateTask implements Runnable {
	final GalleryPagerAdapter outer;
	UpdateTask(GalleryPagerAdapter galleryPagerAdapter) {
		this.outer = galleryPagerAdapter;
	}

	@Override
	public void run() {
		if(outer.fragmentScreen!=null){
			outer.fragmentScreen.dismissDialog();
		}
		
	}
}
