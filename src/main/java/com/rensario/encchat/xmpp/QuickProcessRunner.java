/*
 * Login subclass that passes its connection and user JID to the resend processor once the login
 * attempts end. This also happens after every attempt has failed, so the processor gets whatever
 * connection state resulted.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ResendPendingMsgProcessor;

class QuickProcessRunner extends XmppQuickLogin{
	final QuickProcess launcher;
	final ResendPendingMsgProcessor callback;
	QuickProcessRunner(QuickProcess launcher,Context context,ResendPendingMsgProcessor callback){
        super(context);
        this.launcher = launcher;
        this.callback = callback;
    }

	@Override
	public void onLoginStatus(String status) {
		AppLogger.logInfo("ChatServoce","---INCOMING---2222");
		callback.startResend(connection,getUserJid());
	}
}
