/*
 * Splits a text message into segments of at most 128 bytes and sends each one as a binary data
 * SMS. send encodes the string and asks countSegments how many slices are needed. It puts the
 * header from SmsMessageBuilder.buildMessage in front of each slice. It then attaches sent and
 * delivered PendingIntents that carry the message id, the number and uID to SmsSentReceiver and
 * SmsDeliveredReceiver. A send that throws, or a missing SmsManager, is routed to
 * onSendFailure(false), and the loop goes on to the next segment.
 */
package com.rensario.encchat.smslogic;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.settings.AppSettings;

public class BinarySmsSender {

    private static final String TAG = "BinarySMS";
    
    /**
     * Payload bytes per segment, not counting the 5-byte header that buildMessage adds.
     */
    private static final int MAX_SEGMENT_LENGTH = 128;
    
	/**
	 * Returns the segment count as a rounded-up division; inputs of at most 128 bytes, including
	 * an empty array, give 1.
	 */
	private static int countSegments(byte[] binaryMessage) {
		
    	int totalSegments = 1;
    	
    	if( binaryMessage.length > MAX_SEGMENT_LENGTH)
    	{
    		// Integer division has already truncated, so for 300 bytes this gives 2, and the
    		// remainder check below raises it to 3.
    		totalSegments = (int) Math.ceil(binaryMessage.length/MAX_SEGMENT_LENGTH);
    		if( binaryMessage.length % MAX_SEGMENT_LENGTH != 0 )
    			totalSegments++;
    	}
    	
        return totalSegments;
    }
    
    
    
    public void send(Context context, String number, String binaryMessageString, String msiID, int uID) {
        
    	com.drasarex.sdk.log.Logger.getInstance().logError(TAG, "SMS_SEND", "SMS_SEND" , "MASKINGID", AppSettings.getActivationKey());
    	AppLogger.logDebug(TAG, "Class(BinarySMS) - Method(send) - Line(72): MSISDN: " + number + ", Msg: " + binaryMessageString + ", msgId: " + msiID);

        // Encodes with the platform default charset; SmsListener rebuilds the text with new
        // String(byte[]), so both ends depend on the same charset.
        byte[] binaryMessage = binaryMessageString.getBytes();
        
        final int totalSegments = countSegments(binaryMessage);
        SmsManager smsManager = SmsManager.getDefault();
        
        byte[] messagePart = null;
         
        // i and currentSegment advance together; currentSegment is the zero-based slice index, and
        // currentSegment + 1 becomes the one-based sequence number in the header.
        for(int i = 0, currentSegment = 0 ; i<totalSegments ; i++, currentSegment++) {
        	
        	if( i + 1 != totalSegments )
        	{
        		// Every segment except the last is a full 128-byte slice; with 300 bytes, segments
        		// 0 and 1 cover bytes 0 to 255.
        		messagePart = new byte[MAX_SEGMENT_LENGTH];
        		System.arraycopy(binaryMessage, currentSegment*MAX_SEGMENT_LENGTH, messagePart, 0, MAX_SEGMENT_LENGTH);
        	}
        	else
        	{
        		// the last segment carries all remaining bytes
        		messagePart = new byte[binaryMessage.length - currentSegment*MAX_SEGMENT_LENGTH];
        		// For 300 bytes this copies 44 bytes from offset 256; an empty message yields one
        		// zero-length slice.
        		System.arraycopy(binaryMessage, currentSegment*MAX_SEGMENT_LENGTH, messagePart, 0, messagePart.length);
        	}
        	AppLogger.logInfo("Utility", "sendBinarySMS2222:" + messagePart);
        	// uID becomes the two-byte reference number that SmsListener combines with the sender
        	// hash to group the segments again.
        	byte[] sendPart = SmsMessageBuilder.buildMessage(context, currentSegment + 1, totalSegments, uID, SmsAction.ENCRYPTED_MSG.getBYTE(), messagePart);
        	
        	Intent intent = new Intent(context, SmsSentReceiver.class); 
        	Bundle bundle = new Bundle();
		    bundle.putString(SentSmsExtraKey.MSGID.getSTR(), msiID);
		    bundle.putString(SentSmsExtraKey.CLEANMSISDN.getSTR(), number);
		    bundle.putString(SentSmsExtraKey.MRN.getSTR(), "" + uID);
		    intent.putExtras(bundle);
            // Every segment uses uID as the request code with FLAG_UPDATE_CURRENT, so all segments
            // of one message share one PendingIntent per receiver class rather than getting one
            // each.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, uID, intent,
               PendingIntent.FLAG_UPDATE_CURRENT);
    
            
            Intent deliveryintent = new Intent(context, SmsDeliveredReceiver.class); 
              Bundle deliveryBundle = new Bundle();
          	  deliveryBundle.putString(SmsExtraKey.MSGID.getSTR(), msiID);
          	 deliveryBundle.putString(SmsExtraKey.CLEANMSISDN.getSTR(), number);
          	 deliveryBundle.putString(SmsExtraKey.MRN.getSTR(), "" + uID);
          	deliveryintent.putExtras(deliveryBundle);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, uID, deliveryintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AppLogger.logInfo(TAG, "sendBinarySMS:" + sendPart.length);
            AppLogger.logInfo(TAG, "SMSOut:" + number + ":" + new String(sendPart));
            if(smsManager!=null) {
                try {
                    // Sends to port 8091 with a null service centre, which lets the platform use
                    // its default.
                    smsManager.sendDataMessage(number, null, (short) 8091, sendPart, sentPI,deliveredPI);
                }
                catch(IllegalArgumentException iae) {
                	// A failed segment does not stop the loop, so later segments are still
                	// attempted.
                	onSendFailure(false);
                }
                catch(Exception e){
                     e.printStackTrace();
                     onSendFailure(false);
                }
            }
            else{
                onSendFailure(false);
            }
         }
    }


	public void onSendFailure(boolean b) {
		
	}
}
