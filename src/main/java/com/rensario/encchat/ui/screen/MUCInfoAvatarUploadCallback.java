/*
 * Outcome of a group info avatar upload; both paths hide the loading state first. Success moves
 * the photo kept in displayHint to the profile file named after the current JID and closes the
 * screen. Failure shows a connection dialog on the UI thread.
 */
package com.rensario.encchat.ui.screen;

import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.chat.ProcessCallback;

class MUCInfoAvatarUploadCallback implements ProcessCallback {
    final MUCInfoScreen screen;

    MUCInfoAvatarUploadCallback(MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess() {
        this.screen.hideLoading();
        final String localPath = Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "profile/F_IMG_" + MUCInfoScreen.currentJid;
        DataAccessUtil.moveFile(this.screen.displayHint, localPath);
        this.screen.finish();
    }

    @Override
    public void onFailure() {
        this.screen.hideLoading();
        this.screen.runOnUiThread(new MUCInfoConnectionErrorRunnable(this));
    }
}
