/*
 * Runs on the UI thread after a successful upload. It shows the uploaded bitmap in the profile
 * image view, makes the view visible and asks the image frame to lay out again.
 */
package com.rensario.encchat.contact2;

class RefreshImageRunnable
    implements Runnable
{

    public void run()
    {
        callback.uploadTask.parent.fragment.profileImageView.setImageBitmap(callback.uploadTask.parent.bitmap);
        callback.uploadTask.parent.fragment.profileImageView.setVisibility(android.view.View.VISIBLE);
        callback.uploadTask.parent.fragment.imageLayout.requestLayout();
    }

    final ProfileImageUploadCallback callback;

    RefreshImageRunnable(ProfileImageUploadCallback uploadCallback)
    {
        callback = uploadCallback;
    }
}
