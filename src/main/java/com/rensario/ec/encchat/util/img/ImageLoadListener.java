/*
 * Receives the result of the selector's image load. On error it reports ERROR_NO_BITMAP to the
 * helper. On success it reports STATUS_LOAD_COMPLETE and then passes the bitmap, the confirming
 * activity and the receiver JID on to prepareDataForUpload.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

class ImageLoadListener extends ImageItem {

	final ConfirmClickListener owner;

	ImageLoadListener(ConfirmClickListener konfermatorClickLis) {
		super();
		owner = konfermatorClickLis;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		AppLogger.logInfo("ImgSendToFriendHelper", "ImageLoadCompelted_error:" + errorCode + ":" + errorMessage);
		owner.owner.setStatus(ImgSendToFriendHelper.ERROR_NO_BITMAP, null);
	}

	@Override
	public void onBitmapReady() {
		AppLogger.logInfo("ImgSendToFriendHelper", "ImageLoadComplete_success");
		owner.owner.setStatus(ImgSendToFriendHelper.STATUS_LOAD_COMPLETE, null);
		owner.owner.prepareDataForUpload(owner.activity, getBitmap(), owner.receiverJid);
	}
}
