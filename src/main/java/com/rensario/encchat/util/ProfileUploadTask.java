/*
 * Handles the result of a profile photo upload. Only completion code 1 is acted on, and other
 * codes are just logged.
 */
package com.rensario.encchat.util;

import android.content.Context;

import org.json.JSONObject;

class ProfileUploadTask extends ImageUploader{

	final ProfilePhotoUploadTask task;
    final String attachment;
    ProfileUploadTask(ProfilePhotoUploadTask task, Context c, int typ, String att){
        super(c,typ);
        this.task=task;
        attachment=att;
    }

    @Override
    public void processComplete(int i){
		AppLogger.logInfo("ImageUtil","ImageUpload:ProcessComplete:"+i);
		if(i==1){
			JsonResultHandler j=getResponseObject();
			// A true result means the response held an error, so the profile media is left
			// untouched.
			if(j.showErrorIfAny(task.activity)){
			}
			else{
				JSONObject media=null;
				media=j.getJsonObject("MEDIA");
				// The response's MEDIA object is passed with the attachment string to the
				// processor, and the boolean result is only logged.
				boolean c=task.processor.updateProfileMedia(task.activity,attachment,media);
				AppLogger.logInfo("ImageUtil","tempCondition:"+c);
			}
		}
	}
}
