/*
 * Reassembles a stored multi-part SMS and routes it by action code, as a task on the
 * SingleThreadQueue. register enqueues the instance. run loads all pending parts for the mrn and
 * sender key and does nothing until their count equals the part count stored in the first record.
 * It then joins the text parts, and for ENCRYPTED_MSG it decrypts the sender number, maps it to a
 * contact, converts the text to an XMPP Message and hands that to a UnifiedMessageReceiver. Every
 * action, known or not, ends by deleting the pending parts.
 */
package com.rensario.encchat.smslogic;

import android.content.Context;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BuildFlags;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ContactProcessor;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.queue.QueueTask;
import com.rensario.encchat.queue.SingleThreadQueue;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;

public class IncomingSmsProcessor implements QueueTask {

	private ContextRef contextHolder;
	/**
	 * Message reference number as text, the key shared by all segments of one message.
	 */
	private String mrn;
	/**
	 * SmsListener passes the sender's SHA-256 Base64 hash here, and the DbFacade lookups use it as
	 * the sender key.
	 */
	private String msisdn;
	
	
	public IncomingSmsProcessor(Context context, String mrn, String msisdn) {
		super();
		this.contextHolder = new ContextRef(context);
		this.mrn = mrn;
		this.msisdn = msisdn;
		
	}
	
	public void register() {
		// The local named context is the queue instance, not an Android Context.
		SingleThreadQueue context = SingleThreadQueue.getInstance();
		context.enqueue(this);
	}
	
	@Override
	public void onComplete() {
		
	}

	@Override
	public void onFail() {
		
	}

	@Override
	public void run() {
		try
		{
			Context context = contextHolder.getContext();
			// Parts for this mrn and sender key; a null or empty list makes run return without
			// deleting anything.
			ArrayList<SmsRecord> pioAL = DbFacade.getPendingInboxParts( context, mrn, msisdn );
			
			AppLogger.logInfo("MessageProcessor", "run:pioAL:" + pioAL);
			if( null != pioAL)
			{
				int count = pioAL.size();
				if( count > 0 )
				{
					SmsRecord sample = pioAL.get(0);
					
					// process only once all segments have arrived
					if( count == Integer.parseInt( sample.getPartCount() ))
					{
						// Text parts are joined in the list order returned by
						// DbFacade.getPendingInboxParts.
						StringBuilder sb = new StringBuilder();
						
						for( int i = 0; i < pioAL.size(); ++i)
						{
							sb.append( pioAL.get(i).getTextPart() );
						}
						
						
						// The action is taken from the first record only; all parts of one message
						// are expected to carry the same code.
						SmsAction smsAction = sample.getAction();
						
						AppLogger.logInfo("MessageProcessor", "run:smsAction:" + smsAction);
						switch( smsAction )
						{
							// Codes without a case of their own, including DEFAULT, are dropped by
							// deleting their parts.
							default:
							{
								
								//IGNORE UNKNOWN MESSAGES
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								
								break;
							}
							case  ENCRYPTED_MSG:
							{
							
								
								
								String fromJid = null;
								
								// The record's encrypted payload is decrypted with LocalCipher,
								// and the result is treated as the sender's phone number.
								String encEncMsisdn = sample.getEncryptedPayload();
								
							     LocalCipher tCipher = new LocalCipher(context, encEncMsisdn, CipherAction.DECRYPT);
								 tCipher.reset( );
								 encEncMsisdn = tCipher.getOutput();
						    
								 String contactName = ContactProcessor.resolveFormattedNumber(context, encEncMsisdn);
								 AppLogger.logInfo("MessageProcessor", "run:fromJid:" + contactName);
								 // With no matching contact, the sender becomes "199" only when
								 // BuildFlags.useDefaultSender is set; otherwise fromJid stays
								 // null and nothing is dispatched, though the parts are still
								 // deleted below.
								 if( null == contactName && BuildFlags.useDefaultSender)
								 {
									 fromJid = "199";
								 }
								 else
								 {
									 fromJid = contactName;
								 }
								 
								 if( null != fromJid )
								 {
									fromJid += AppConfig.HOLDER_VALUE_E;
								 	
								 	Message message = SmsHelper.convertSmsToXmpp(context, sb.toString(), fromJid);
								 	if( null != message )
								 	{
								 
								 	
								 	
								 	String packetId = message.getStanzaId();
								 	
								 	// A stanza id starting with "SE#" marks the message as secure
								 	// for dispatchMessage; a null id counts as not secure.
								 	boolean isSecure = packetId != null && packetId.startsWith("SE#");
								 	
								 	// A new receiver is created for each message and unregistered
								 	// right after dispatch.
								 	UnifiedMessageReceiver receiver = new UnifiedMessageReceiver(context, null);
									receiver.dispatchMessage(message, isSecure, true);	
									receiver.unregister();
								 	}
								
								 }
								 // Runs whether or not a message was dispatched, so a message
								 // whose sender cannot be resolved is discarded.
								 DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								 break;
							}
							//pairing sequence
							case ACK_NEGATIVE:
							{
								// This case and the acknowledgement and pairing cases below only
								// clear the stored parts; nothing else is done with them here.
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							case ACK_POSITIVE:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							case ACK_READ:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							case PAIR_INVITE:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								
								break;
							}
							
							case PAIR_REQUESTPUB:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							case PAIR_SENDPUB:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							case PAIR_REJECT:
							case ACK_PAIR_FAIL:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							case ACK_PAIR_SUCCESS:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							
							case PAIR_INVALID:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}
							
							case ACK_NEG_PAIR:
							{
								DbFacade.deletePendingInboxPart( context, mrn, msisdn );
								break;
							}

						}
					}
				}
			}
			
		}
		catch(Exception e)
		{
			// Any exception, such as a non-numeric part count, is logged and swallowed, and the
			// parts stay stored for a later run.
			AppLogger.logError("MessageProcessor", "run:e:" + e);
		}

	}

	@Override
	public String getTaskId() {
		// Returns no id, so the task carries no identifier for the queue.
		return null;
	}
}
