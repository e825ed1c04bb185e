/*
 * Handles the send button of the image confirmation dialog. It closes the dialog, hands the stored
 * activity result back to the owner's image selector together with a new ImageLoadListener, and
 * then clears the preview. The fields hold everything that listener later reads.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

class ConfirmClickListener implements View.OnClickListener {
	final ImgSendToFriendHelper owner;
	final Dialog dialog;
	final Activity activity;
	final String receiverJid;
	final int mode;
	final int resultCode;
	final Intent data;
	final ImageView imageView;

	ConfirmClickListener(ImgSendToFriendHelper imgSendToFriendHelper, Dialog dialog, Activity context, String receiverJid,
			int requestCode, int resultCode, Intent data, ImageView imageView) {
		this.owner = imgSendToFriendHelper;
		this.dialog = dialog;
		this.activity = context;
		this.receiverJid = receiverJid;
		// The request code is kept as mode and passed on unchanged, so the selector gets the same
		// camera, gallery or crop code that opened the dialog.
		this.mode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();

		/********************Load Image from ImageSelector****************************************/

		owner.imgSelector.onActivityResult(mode, resultCode, data, new ImageLoadListener(this));

		imageView.setImageDrawable(null);
	}

}
