/*
 * Entry points for scheduling and carrying out self-destruction. schedule adds a message to the
 * persistent queue and starts or wakes the checker. delete, called by the checker, updates the
 * database timer. When a row was affected, it also broadcasts the change and removes the media
 * files.
 */
package com.rensario.encchat.conversation.history;

import android.content.Context;
import android.os.Bundle;

import com.rensario.ec.encchat.util.file.FileCleaner;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

public class SelfDestructHelper {
    public static String ACTION_NAME = "BRC_SELF_DESTRUCT_EXECUTION";

    public static void schedule(SelfDestructMessage msg) {
        SelfDestructQueue store = SelfDestructManager.getStore(KryptoApplication.getInstance());
        // The queue rejects a duplicate msgId, so the checker is not started or woken for it.
        if (store.add(msg) == true) {
            SelfDestructManager.startChecker();
        }
    }

    /**
     * Removes content for the given message
     * 
     * @param msg The message
     */
    public static boolean deleteIfAllowed(Context context, SelfDestructMessage msg) {
        int selfDestructCount = DbFacade.updateSelfDestructTimer(context, msg.getMsgId());

        // A count of 0 skips the broadcast and the file deletion, but the method still reports
        // success.
        if (selfDestructCount != 0) {
            broadcastRefresh(context, msg);
            deleteMedia(context, msg);
        }

        return true;
    }

    public static boolean delete(Context context, SelfDestructMessage msg) {
        // Returns false only for a null context; the checker then keeps the entry.
        if (context != null) {
            SelfDestructHelper.deleteIfAllowed(context, msg);
            return true;
        } else {
            return false;
        }
    }

    private static void deleteMedia(Context context, SelfDestructMessage msg) {
        // An empty ref id skips the database deletion, but FileCleaner below is still created and
        // given it.
        if (msg.getMediaRefId().trim().length() > 0) {
            // Media not empty
            DbFacade.deleteFileByOriginalName(context, msg.getMediaRefId());
        }
        FileCleaner fc;
        fc = new FileCleaner(context, msg.getSenderJid());
        fc.deleteFilesThenRun(msg.getMediaRefId(), new MediaCountRefreshRunnable(msg, context));
    }

    private static void broadcastRefresh(Context context, SelfDestructMessage message) {
        Bundle dataBundle = new Bundle();
        // The same bundle, holding the message JSON under "SD", goes out under two actions.
        dataBundle.putString("SD", message.toJson().toString());
        LocalBroadcastHelper.getInstance().sendBroadcast(context, SelfDestructHelper.ACTION_NAME, dataBundle);
        LocalBroadcastHelper.getInstance().sendBroadcast(context, "REFRESH_MEDIA_COUNT", dataBundle);
    }
}
