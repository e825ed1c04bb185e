/*
 * Holds one outgoing Smack Message and, on start(), hands it to a MessageSendTask that logs in and
 * sends it. setMessage() must come before start(), because the task reads the field after login.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

import com.rensario.encchat.util.ContextRef;

import org.jivesoftware.smack.packet.Message;

public class MessageProcess {

	private ContextRef contextProvider;
	
	private XmppQuickLogin sendTask = null;
	Message message;
	public MessageProcess(Context context) {
		contextProvider = new ContextRef(context);
	}

	

	public void start() {
			Context context = contextProvider.getContext();
			if(context != null){
				sendTask = new MessageSendTask(this,context);
				sendTask.startLogin(context);
			}
		
	}



	public void setMessage(Message message) {
		this.message = message;
		
	}
	
	
}
