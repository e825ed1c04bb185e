/*
 * Dismisses the loading screen of a profile image upload. ProfileImageUploadCallback posts it to
 * the UI thread after each upload completes.
 */
package com.rensario.encchat.contact2;

class PickImageRunnable
    implements Runnable
{

    public void run()
    {
        callback.uploadTask.helper.dismissDialog();
    }

    final ProfileImageUploadCallback callback;

    PickImageRunnable(ProfileImageUploadCallback uploadCallback)
    {
        callback = uploadCallback;
    }
}
