/*
 * Image-loading callback for the profile photo on ProfileRegistrationActivity, and the place where
 * the activity's photoOptions list is rebuilt. A successful load hides the profile image title and
 * offers viewing the photo, choosing one from the gallery or capturing one with the camera. A
 * failed load shows the title and offers only the gallery and the camera. On success it also
 * stores the bitmap as the profile photo when the temporary JPEG exists, then deletes that file.
 */
package com.rensario.encchat.activities;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.R;

import java.io.File;

class ProfileImageLoadListener extends SimpleImageLoadingListener
{
    final ProfileRegistrationActivity activity;

    ProfileImageLoadListener(ProfileRegistrationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap)
    {
        AppLogger.logDebug("ProfileRegistrationActivity", "onLoadingComplete");

        String bitmapFilePath = Environment.getExternalStorageDirectory()
                + DataAccessUtil.ROOT_DIR + "profile/profile_temp.jpeg";
        activity.profileImageTitle.setVisibility(View.INVISIBLE);
        File bitmapFile = new File(bitmapFilePath);
        // The photo is saved only when the temporary file exists and a bitmap arrived. The result
        // of the delete is only logged, so a failed delete leaves the file for the next load.
        if (bitmapFile.exists() && loadedBitmap != null)
        {
            DataAccessUtil.getInstance().saveProfilePhoto(activity.context, loadedBitmap, false);
            boolean delete = bitmapFile.delete();
            AppLogger.logDebug("ProfileRegistrationActivity", "isDeleted: " + delete);
        }


        // Positions shift between outcomes: the gallery entry is at index 1 here but at index 0
        // after a failed load.
        activity.photoOptions.clear();
        activity.photoOptions.add(0,
                activity.getResources().getString(R.string.chat_title_view_photo));
        activity.photoOptions.add(1,
                activity.getResources().getString(R.string.ok_text_choose_photo_from_gallery));
        activity.photoOptions.add(2, activity.getResources().getString(R.string.ok_text_capture_by_camera));

        super.onLoadingComplete(imageUri, view, loadedBitmap);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason)
    {
        AppLogger.logDebug("ProfileRegistrationActivity", "onLoadingFailed");
        activity.profileImageTitle.setVisibility(View.VISIBLE);

        activity.photoOptions.clear();
        activity.photoOptions.add(0,
                activity.getResources().getString(R.string.ok_text_choose_photo_from_gallery));
        activity.photoOptions.add(1, activity.getResources().getString(R.string.ok_text_capture_by_camera));

        super.onLoadingFailed(imageUri, view, reason);
    }
}
