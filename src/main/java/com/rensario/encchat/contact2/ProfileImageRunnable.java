/*
 * First step of the profile photo upload, run on the UI thread. It shows a cancelable loading
 * screen, then posts a ProfileImageUploadTask, holding this runnable and that screen, to a Handler
 * on the current thread's looper, so the task runs after run returns. The later steps reach
 * fragment, activity and bitmap through this object.
 */
package com.rensario.encchat.contact2;

import android.graphics.Bitmap;
import android.os.Handler;

import com.rensario.encchat.ui.screen.LoadingScreen;

class ProfileImageRunnable
    implements Runnable
{

    public void run()
    {
        LoadingScreen loadingScreen = new LoadingScreen(activity);
        loadingScreen.enableCancel();
        loadingScreen.showDialog();
        ProfileImageUploadTask profileImageUploadTask = new ProfileImageUploadTask(this, loadingScreen);
        new Handler().post(profileImageUploadTask);
    }

    final ProfileFragment fragment;
    final com.actionbarsherlock.app.SherlockFragmentActivity activity;
    final Bitmap bitmap;

    ProfileImageRunnable(ProfileFragment profileFragment, com.actionbarsherlock.app.SherlockFragmentActivity hostActivity, Bitmap picked)
    {
        fragment = profileFragment;
        activity = hostActivity;
        bitmap = picked;
    }
}
