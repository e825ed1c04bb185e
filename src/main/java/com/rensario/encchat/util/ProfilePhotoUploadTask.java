/*
 * When run, saves the bitmap as the current user's profile photo. On success it records a file row
 * and prepares a ProfileUploadTask.
 */
package com.rensario.encchat.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;

class ProfilePhotoUploadTask implements Runnable{
    final Activity activity;
    final Bitmap bitmap;
    final Context context;
    final ImageProcessor processor;

    ProfilePhotoUploadTask(ImageProcessor processor, Context context, Bitmap bitmap, Activity activity){
        super();
        this.processor=processor;
        this.bitmap=bitmap;
        this.context=context;
        this.activity=activity;
    }
    public void run(){
		if(DataAccessUtil.getInstance().saveProfilePhoto(context, bitmap, false)){
			// Records a file of type 15 named profile.jpeg under profile/ for the current JID.
			String s = DbFacade.insertFileRecord(activity, ChatService.getCurrentJid(), 15, "profile.jpeg", "profile.jpeg", "profile/","");
			// The string returned by insertFileRecord becomes the task's attachment; the task is
			// built with type 1 and given the profile ImageItem.
			new ProfileUploadTask(this, activity, 1, s).setImage(new ImageItem(ImageItem.profileImage()));
		}
    }
}
