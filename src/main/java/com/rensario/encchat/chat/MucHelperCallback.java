/*
 * MucKeyManager subclass whose only behaviour is logging: onKeyReady logs completion and
 * onKeyError logs the message. The context, mode and group jid go straight to the superclass.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.crypto.keystore.MucKeyManager;
import com.rensario.crypto.keystore.MucKeyMode;
import com.rensario.encchat.util.AppLogger;

final class MucHelperCallback extends MucKeyManager {
				
    MucHelperCallback(Context context, MucKeyMode mode, String groupJid) {
        super(context, mode, groupJid);
    }

    @Override
    public void onKeyReady() {
        AppLogger.logInfo("MUCHelper", "processComplete");
    } 

    @Override
    public void onKeyError(String message) {
        AppLogger.logError("MUCHelper", "processComplete_error:"+message);
    }
}
