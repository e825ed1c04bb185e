/*
 * Receives incoming data SMS broadcasts, parses each segment's 5-byte header and stores the
 * payload as a pending inbox part. Once every part of a message is stored, it enqueues an
 * IncomingSmsProcessor to reassemble it. onReceive moves the work off the broadcast callback onto
 * a new thread, and processIncoming does the parsing and storage. Parts are grouped by the
 * two-byte reference number together with a SHA-256 hash of the sender address; the address itself
 * is stored only after LocalCipher encryption.
 */
package com.rensario.encchat.smslogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.Hex;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.settings.AppSettings;

import java.util.ArrayList;

public class SmsListener extends BroadcastReceiver
{
    private static final String TAG = "SmsListener";
  
    public SmsListener()
    {
        
    }
     
    
    @Override
	public void onReceive( Context context, Intent intent )
	{
    	AppLogger.logInfo("SmsListener", "onReceive:intent" + intent);
		
		// Starts a new thread for each broadcast, giving SmsListenerTask this receiver together
		// with the context and intent.
		Thread th = new Thread(new SmsListenerTask(this, context, intent));
		th.start();
	}
	

    
   
    final void processIncoming(Context context, Intent intent) {
        try
        {
        	Bundle bundle = intent.getExtras();
       
            
        	 
        	AppLogger.logInfo(TAG, "processIncoming_noThread:" + bundle);
            if (bundle != null) {
                
                // "pdus" is the standard extra that holds the raw PDUs of an incoming SMS
                // broadcast.
                Object[] pdus = (Object[])(Object[])bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length]; 
                
                String addressStr = null;
                String uID_binDataStr = null;
                byte[] binDatePayload = null;
                // Holds the two reference-number bytes from the start of the header.
                byte[] exMRN = new byte[2];
                String totalSegStr = null;
                String sequenceStr = null;
                String actionStr = null;
                int i = 0;
                int l = 0;
                int messageMRN = 0;
                String messageText = null;
                String senderMSISDNHash = null;
                
                //process exMRN
                for (int idx=0; idx<messages.length; ++idx) {
                	
                	// Each PDU overwrites the header locals and the payload, so when an intent
                	// holds several PDUs only the last one's values are stored below.
                	messages[idx] = SmsMessage.createFromPdu((byte[]) pdus[idx]);
                	
                	addressStr = messages[idx].getOriginatingAddress();
                	
                	byte[] userData = messages[idx].getUserData();
                	  
                	// Fewer than 5 bytes cannot hold the header, so the whole intent is dropped
                	// without storing anything.
                	if( null == userData || userData.length < 5 )
                	{
                		AppLogger.logError(TAG, "processIncoming_noThread:invalid user data length");
                		return;
                	}
                	
                	// The layout mirrors SmsMessageBuilder.buildMessage: bytes 0 and 1 are the
                	// reference number, 2 the total segments, 3 the one-based sequence, 4 the
                	// action code, and the rest is payload; 49 bytes of user data give a 44-byte
                	// payload.
                	binDatePayload = new byte[userData.length - 5];
                	
                	
                	for( i = 0, l=0; i < userData.length; ++i)
                    {
                		if(i==0)
                		{
                			exMRN[0] = userData[i];
                		}
                		else if(i==1)
                		{
                			exMRN[1] = userData[i];
                		}
                		else if(i==2)
                        {
                			// Stored as the signed decimal text of the byte, so a count of 3
                			// becomes "3".
                			totalSegStr = Byte.toString(userData[i]);
                        }
                        else if(i==3)
                        {
                        	sequenceStr = Byte.toString(userData[i]);
                        }
                        else if(i==4)
                        {
                        	actionStr = Byte.toString(userData[i]);
                        }
                        else 
                        {
                        	binDatePayload[l] = userData[i];
                        	++l;
                        }
                    }
                	AppLogger.logInfo(TAG, "data:" + new String(userData));
                }
                
                uID_binDataStr = new String(Hex.encodeHex(exMRN));
                
                // The two bytes are turned into hex text and parsed in base 16, which reverses
                // SmsMessageBuilder.asBytes; bytes 0x01 and 0x2C give 300.
                messageMRN = Integer.parseInt( uID_binDataStr , 16);
                // Decoded with the platform default charset, matching getBytes in BinarySmsSender.
                messageText = new String( binDatePayload );
                
                // The hashed address, not the address itself, is the lookup key for pending parts.
                senderMSISDNHash = CryptoUtils.sha256Base64(addressStr);
                
                LocalCipher tCipher = new LocalCipher(context, addressStr, CipherAction.ENCRYPT);
                tCipher.reset( );
                String addressStrEnc = tCipher.getOutput();
                
                // Stores this part with the encrypted address, the sender hash and the header
                // values as text.
                DbFacade.insertPendingInbox(context, messageMRN, totalSegStr, sequenceStr, addressStrEnc, senderMSISDNHash, actionStr, "in_" + System.currentTimeMillis(), "70", messageText);
                
                AppLogger.logDebug(TAG, "Class(SmsListener) - Method(processIncoming_noThread) - Line(101): messageData: " + messageText);
                
                com.drasarex.sdk.log.Logger.getInstance().logError(TAG, "SMS_RECEIVE", "SMS_RECEIVE" , "MASKINGID", AppSettings.getActivationKey());
        
                //if after save to db this is last segment, process it now
                
                int totalSegmentsCount = DbFacade.countPendingInbox(context, messageMRN, senderMSISDNHash);
                // When the stored count for this reference and sender reaches the header's total,
                // this arrival completes the message; with a total of 3, the third stored part
                // triggers it, whichever sequence number arrives last.
                if( Integer.parseInt(totalSegStr) == totalSegmentsCount)
                {
                	SmsAction smsAction = SmsAction.fromInt( Integer.parseInt(actionStr) );
                	ArrayList<SmsRecord> pioAL = DbFacade.getPendingInboxParts(context, messageMRN + "", senderMSISDNHash);
                	if( null != pioAL )
                	{
                		
                		handleAck( context, smsAction, messageMRN, senderMSISDNHash, true, addressStr, pioAL);
                		
                		// The sender hash is passed as the processor's msisdn argument, matching
                		// the key under which the parts were stored.
                		IncomingSmsProcessor mp = new IncomingSmsProcessor(context, messageMRN + "", senderMSISDNHash);
                		mp.register();
                		
                	}
                }
                
            }
        }
        catch (Exception e)
        {
        	// Errors such as a non-numeric header field are logged and swallowed, and parts
        	// already stored remain in the database.
        	AppLogger.logError(TAG, "processIncoming_noThread:e:" + e);
            
        }
    }

    /**
     * Returns at once on a null list; otherwise the switch has only a default branch, so the
     * action code does not change what happens.
     */
    private void handleAck(Context context, SmsAction smsAction, int uID, 
			String senderMSISDNHash, boolean b, String msisdn, ArrayList<SmsRecord> pioAL) {
		
		
    	AppLogger.logInfo("IncomingListener", "processACK");
    
    	if( null == pioAL )
    	{
    		return;
    	}
    	
		
		switch(smsAction)
		{
			default:
				break;
		}
		
		
	}
    
    
}
