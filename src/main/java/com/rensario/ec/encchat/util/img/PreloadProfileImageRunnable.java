/*
 * Background job started by ImageGrabUtil.preloadImage. It runs the download, the cache clearing
 * and the listener notice in that order on one thread, so listeners hear of the logo only after
 * the file and caches are updated.
 */
package com.rensario.ec.encchat.util.img;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.update.GroupUpdate;
import com.rensario.encchat.model.update.GroupUpdateType;

/**
* Reloads the profile image in a background thread,
* clears the avatar cache entry for group chats and
* posts a DOWNLOAD_MUC_LOGO_FINISHED update.
*/
class PreloadProfileImageRunnable implements Runnable {
    final ImageGrabUtil imageGrabber;

    final String jid;

    /**
     * Holds the image URL passed to preloadImage; reloadImage downloads from it.
     */
    final String fileName;

    final boolean isMuc;

    final Context context;

    PreloadProfileImageRunnable(ImageGrabUtil grabber, String profileJid, String imageUrl, boolean muc, Context appContext) {
        imageGrabber = grabber;
        jid = profileJid;
        fileName = imageUrl;
        isMuc = muc;
        context = appContext;
    }

    @Override
    public void run() {
        try {
            imageGrabber.reloadImage(jid, fileName);
            AppLogger.logInfo("JID GROUP CHAT", jid);
            if (isMuc) {
                // For group chats the avatar loader's cached copy is also dropped, so the new logo
                // is shown.
                AvatarImageLoader.getInstance(context).deleteCachedImage(jid);
            }
            GroupUpdate update = new GroupUpdate();
            update.setType(GroupUpdateType.DOWNLOAD_MUC_LOGO_FINISHED);
            update.setGroupId(jid);
            // Sent even if the download failed, because reloadImage does not report failure.
            ConversationListManager.getInstance().notifyListeners(update);
        }
        catch (Exception e) {
            AppLogger.logError("ImgGrabUtil", "preloadTheFrenProfileImg:e:" + e);
        }
    }
}
