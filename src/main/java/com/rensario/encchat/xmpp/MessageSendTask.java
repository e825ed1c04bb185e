/*
 * Login subclass that, once the login attempts end, sends the launcher's message, ignores any send
 * failure and then closes the connection.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

class MessageSendTask extends XmppQuickLogin{
	final MessageProcess launcher;
	MessageSendTask(MessageProcess launcher,Context context){
        super(context);
        this.launcher = launcher;
    }

	@Override
	public void onLoginStatus(String status) {
		try {
			sendMessage(launcher.message);
		}catch(Exception e){
			
		}
		cleanUpConnection();
	}
	
}
