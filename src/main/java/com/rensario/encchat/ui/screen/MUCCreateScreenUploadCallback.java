/*
 * Receives the result of picking a group photo for the create screen. On selection it stores the
 * first entry as the pending photo path and the second as the group JID, shows the upload spinner
 * on the UI thread, then loads the photo file. Failure is ignored.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.ec.encchat.util.img.ImageUtil;

class MUCCreateScreenUploadCallback extends ImageUtil {
    final MUCCreateScreen screen;

    MUCCreateScreenUploadCallback(MUCCreateScreen screen, int code) {
        super(code);
        this.screen = screen;
    }

    @Override
    public void onFailed(String root) {
    }

    @Override
    public void onFilesSelected(String[] file) {
        String title = file[0];
        this.screen.groupJid = file[1];
        AppLogger.logInfo(this.screen.logTag, "Photo ref id: " + title);
        String fullPath = DataAccessUtil.ROOT_DIR + new ImageItem("EncChat Images/", title).getFullPath();
        AppLogger.logInfo(this.screen.logTag, "fullPath::::::::::::::::" + fullPath);
        this.screen.pendingPhotoPath = title;
        this.screen.runOnUiThread(new MUCCreateScreenUploadFinishedRunnable(this));
        this.screen.loadPhotoFile(title);
    }
}
