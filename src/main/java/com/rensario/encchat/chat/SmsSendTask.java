/*
 * Adapts SmsSender to a MessageSender. After SmsSender's own completion or failure handling runs,
 * it reports the outcome to the owning sender's onSmsResult as true or false.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.smslogic.SmsMode;
import com.rensario.encchat.smslogic.SmsSender;

class SmsSendTask extends SmsSender {

	final MessageSender sender;
	
	SmsSendTask(final MessageSender sender, final Context context, 
			       final SmsMode mode, final String text, final String msgId, 
			       final String msisdn, final long recordId, final String archiveJid) {

		// recordId is the stored record's ID column, and archiveJid is the peer, both as passed by
		// sendEncryptedText.
		super(context, mode, text, msgId, msisdn, recordId, archiveJid);
		
		this.sender = sender;
	}
	
	@Override
	public void onComplete() {
		super.onComplete();
		sender.onSmsResult(true);
	}

	@Override
	public void onFail() {
		super.onFail();
		sender.onSmsResult(false);
	}

}
