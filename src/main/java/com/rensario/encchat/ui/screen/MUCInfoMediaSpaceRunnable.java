/*
 * Sets the media label to the localized media text with the count from pendingRequests appended
 * directly, with no separator added.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.R;

class MUCInfoMediaSpaceRunnable implements Runnable {
    final MUCInfoLoadMediaRunnable loadRunnable;

    MUCInfoMediaSpaceRunnable(MUCInfoLoadMediaRunnable loadRunnable) {
        this.loadRunnable = loadRunnable;
    }

    @Override
    public void run() {
        this.loadRunnable.screen.allMediaView.setText(this.loadRunnable.screen.getResources().getString(R.string.contact_info_media_space) + String.valueOf(this.loadRunnable.screen.pendingRequests));
    }
}
