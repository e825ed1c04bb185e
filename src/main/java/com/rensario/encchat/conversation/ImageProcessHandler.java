/*
 * Image-send callback that acts on the status of the static ConversationActivity_v3.imageHelper
 * rather than on its own arguments. Only onImageLoadFailed does work. Status 503 logs the upload
 * size. The listed failure codes look up the failed message, ask the adapter to reload it and show
 * an error toast. Status 502 passes the ref id with empty strings to updateMessageTextStatic. The
 * other two callbacks just log.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.ImageLoadCallback;
import com.rensario.ec.encchat.util.img.ImgSendToFriendHelper;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.MessageSender;

class ImageProcessHandler extends ImageLoadCallback {

    final ConversationActivity_v3 activity;

    ImageProcessHandler(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(String uri) {
        AppLogger.logInfo("ConversationActivity_v3", "ProcessBegin:" + uri);
    }

    @Override
    public void onImageLoadFailed(String uri) {
        AppLogger.logInfo("ConversationActivity_v3", "ProcessUpdate:" + uri + ":" + ConversationActivity_v3.imageHelper.getStatus());
        int status = ConversationActivity_v3.imageHelper.getStatus();
        String id;
        String keyWords;
        // Statuses not listed fall out of the switch with no action.
        switch (status) {
            // uploading
            case 503:
                // width and height are inherited from ImageLoadCallback.
                AppLogger.logInfo("ConversationActivity_v3", "ImgProcessListener:ImgSendToFriendHelper.IMAGE_UPLOADING:" + this.width + "/" + this.height);
                return;
            // sending failed
            case 602:
            case 604:
            case 605:
            case 607:
            case 6011:
                // The ref id comes from the uri; a null result skips the reload, but the toast
                // below still shows.
                id = MessageSender.findImageError(activity.context, this.activity.chatJid, ImgSendToFriendHelper.extractRefId(uri), "");
                AppLogger.logInfo("ConversationActivity_v3", "ImgSendToFriendHelper.IMAGE_SENT_FAIL:" + status + ":" + id);

                if (id != null && activity.messageAdapter != null) {
                    activity.messageAdapter.logReload(id);
                }
                // For status 605 the text is the localized error string followed by "[605]".
                keyWords = this.activity.getResources().getString(R.string.img_send_error_msg) + "[" + status + "]";

                // Posted to the UI thread, where the toast and the adapter refresh run.
                activity.runOnUiThread(new ShowToastRunnable(this, keyWords));
                return;

            case 502:
                ConversationActivity_v3.updateMessageTextStatic(activity, ImgSendToFriendHelper.extractRefId(uri), activity.chatJid, "", "");
                return;
        }
    }

    @Override
    public void onImageCancelled(String uri) {
        AppLogger.logInfo("ConversationActivity_v3", "ProcessEnd:" + uri);
    }
}
