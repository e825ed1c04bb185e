/*
 * Shows the contact's profile picture, found by the JID extra, in a secure window with a back
 * button. A bitmap already in ImageGrabUtil's memory is shown at once; otherwise it is read from
 * the file system or loaded by ProfileImageLoadTask.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.ImageGrabUtil;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.R;

public class ProfileImageZoom extends Activity {

	String jid;
	ImageView profileImageView;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_profileimg_zoom);
		profileImageView= (ImageView) findViewById(R.id.profileImg);
		jid=getIntent().getStringExtra("JID");
		progressDialog = new ProgressDialog(ProfileImageZoom.this);

		findViewById(R.id.btnback).setOnClickListener(new ProfileImageZoomCloseListener(this));
		if(ImageGrabUtil.getInstance().isOtherUserCached(jid)){

			Bitmap bmp = ImageGrabUtil.getInstance().getBitmap(jid);
			AppLogger.logInfo("ProfileImageZoom","onCreate:bmp:"+bmp);
			// isOtherUserCached can be true while getBitmap returns null, so that case falls back
			// to the file-system read through ProfileImageZoomCallback.
			if(bmp==null){
				ProfileImageZoomCallback callback = new ProfileImageZoomCallback(this);
				ImageGrabUtil.getInstance().grabFromFileSystem(jid, callback);
			}else{
				profileImageView.setImageBitmap(bmp);
			}

		}else {
			ProfileImageLoadTask loadTask = new ProfileImageLoadTask(this);
			loadTask.execute();
		}
	}

}
