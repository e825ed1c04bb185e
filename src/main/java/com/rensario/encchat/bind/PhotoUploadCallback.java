/*
 * Sends a photo message through MessageSender and, after the stanza goes out, broadcasts inside
 * the app the pairing of its temporary path with the sent reference. The owner is used only for
 * its context.
 */
package com.rensario.encchat.bind;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.MessageSender;

class PhotoUploadCallback  extends MessageSender {

    final BackgroundProcessor owner ;
    final String tempPath ;


    PhotoUploadCallback(final BackgroundProcessor owner,Context context, String remoteJid,
                        String filename,int messageType, String extra,final  String tempPath) {
        super(context, remoteJid, filename, messageType, extra);

        this.owner = owner ;
        this.tempPath=tempPath ;

    }

    @Override
public void onStanzaSent(String refId) {

        final Bundle bundle = new Bundle() ;

        // A listener receiving the refresh can look up the entry by "temp" and replace it with the
        // "actual" reference id.
        bundle.putString("temp",tempPath);
        bundle.putString("actual",refId) ;

        LocalBroadcastHelper.getInstance().sendBroadcast(owner.context, ChatService.BIND_LISTENER_REFRESH_ACTION, bundle);


    }

}
