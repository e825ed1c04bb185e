/*
 * Handles the result of a queued profile image upload. Code 1 with an error-free response counts
 * as success, and ImageProcessor records the returned MEDIA object. Whatever the outcome, the
 * loading screen is dismissed on the UI thread and three temporary profile photos are deleted.
 * After that, success redraws the image when a bitmap is present, and failure shows the
 * upload-error dialog.
 */
package com.rensario.encchat.contact2;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageProcessor;
import com.rensario.encchat.util.ImageUploader;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class ProfileImageUploadCallback extends ImageUploader
{

    @Override
    public void processComplete(int code)
    {
        boolean condition = false;
        AppLogger.logInfo("ImageUtil", "ImageUpload:ProcessComplete:" + code);
        if (code == 1)
        {
            JsonResultHandler handler = getResponseObject();
            // Any server error is shown on the upload's activity. Success follows only when
            // showErrorIfAny returns false.
            if (!handler.showErrorIfAny(uploadTask.parent.activity))
            {
                // the upload counts as done once the server reported no error; the processing result is only logged
                condition = true;
                AppLogger.logInfo("ImageUtil", "tempCondition:" + ImageProcessor.getInstance().updateProfileMedia(uploadTask.parent.activity, imagePath, handler.getJsonObject("MEDIA")));
            }
        }
        uploadTask.parent.activity.runOnUiThread(new PickImageRunnable(this));
        DataAccessUtil.getInstance().deletePhoto("profile/profile_temp.jpeg");
        // These two names end in the fragment's statusText, so the deletes match only files saved
        // with that same suffix.
        DataAccessUtil.getInstance().deletePhoto("profile/F_ORI_IMG_" + uploadTask.parent.fragment.statusText);
        DataAccessUtil.getInstance().deletePhoto("profile/F_IMG_" + uploadTask.parent.fragment.statusText);
        if (condition)
        {
            if (uploadTask.parent.bitmap != null)
                uploadTask.parent.activity.runOnUiThread(new RefreshImageRunnable(this));
        }
        else
        {
            Validator.showInfoDialog(uploadTask.parent.activity, R.string.img_send_error_profileSettings);
        }
    }

    final ProfileImageUploadTask uploadTask;
    final String imagePath;

    /**
     * path receives the record id that DbFacade.insertFileRecord returns in
     * ProfileImageUploadTask, and it is passed on to updateProfileMedia.
     */
    ProfileImageUploadCallback(ProfileImageUploadTask task, Context context, int type, String path)
    {
        super(context, type);
        uploadTask = task;
        imagePath = path;
    }
}
