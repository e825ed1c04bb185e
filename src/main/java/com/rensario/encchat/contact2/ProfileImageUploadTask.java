/*
 * Second step of the profile photo upload, run from the Handler post in ProfileImageRunnable. It
 * saves the bitmap as the profile photo and adds a file record for the current jid. It then
 * submits a ProfileImageUploadCallback, carrying the temporary profile image, to ImageUploadQueue.
 * On the success path that callback later closes the loading screen held here.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.util.ImageUploadQueue;
import com.rensario.encchat.util.ImageUploader;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;

class ProfileImageUploadTask
    implements Runnable
{

    /**
     * Saves the bitmap first; only if that save returns true is a message record inserted and an
     * upload queued. Otherwise the loading screen is dismissed with the upload-failure message.
     */
    public void run()
    {
        DataAccessUtil dac = DataAccessUtil.getInstance();
        if (dac.saveProfilePhoto(parent.fragment.context, parent.bitmap, true))
        {
            // The callback receives the returned record id, not a file path, as its imagePath.
            String imageId = DbFacade.insertFileRecord(parent.activity, ChatService.getCurrentJid(), 15, "profile.jpeg", "profile.jpeg", "profile/", "");
            ImageUploader up = new ProfileImageUploadCallback(this, parent.activity, 1, imageId);
            up.setImage(new ImageItem(ImageItem.tempProfileImage()));
            ImageUploadQueue.getInstance().submit(up);
        }
        else
        {
            helper.dismissDialog();
            Validator.showInfoDialog(parent.activity, R.string.img_send_error_profileSettings);
        }
    }

    final ProfileImageRunnable parent;
    /**
     * Loading screen shown by ProfileImageRunnable. It is dismissed here only when the save fails;
     * otherwise ProfileImageUploadCallback dismisses it.
     */
    final com.rensario.encchat.ui.screen.LoadingScreen helper;

    ProfileImageUploadTask(ProfileImageRunnable imageRunnable, com.rensario.encchat.ui.screen.LoadingScreen loadingScreen)
    {
        parent = imageRunnable;
        helper = loadingScreen;
    }
}
