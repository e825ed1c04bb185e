/*
 * Builds the 5-byte header plus payload that each outgoing SMS segment carries, and packs a
 * reference number into two header bytes. buildMessage writes the reference number, total count,
 * one-based sequence and action code in that order, the same layout that SmsListener parses.
 */
package com.rensario.encchat.smslogic;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;

public class SmsMessageBuilder {
	
	
	public static String toHex(int value) {
	    return Integer.toHexString(value);
	}
	
	
	
	
    public static byte[] buildMessage(Context context, int sequenceNumber, int totalSegments, 
    		int messageReferenceNumber, byte actionCode, byte[] data) {
        byte[] resultData = null;
        
        AppLogger.logInfo("BuildMessage", "constructMessage:" + sequenceNumber + ":"  + totalSegments + ":"  + messageReferenceNumber + ":"  + actionCode + ":" + data);
        Integer seqI = (int)  sequenceNumber;
        Integer totI = (int)  totalSegments;
         
        // A reference number of 300 becomes "12c", which asBytes pads to "012c" and turns into
        // 0x01 0x2C.
        String mID = toHex(messageReferenceNumber);
        
        byte[] mr = asBytes(mID);	
        
        AppLogger.logInfo("BuildMessage", "constructMessage222:" + null + ":" + seqI + ":"  + totI + ":" +  mID + ":" + mr.length);
        try
        {
        	byte[] dataPair = new byte[ data.length + 5];
        
        	dataPair[0] = mr[0];
        	dataPair[1] = mr[1];
        	
        	// byteValue keeps only the low 8 bits of the count and the sequence number.
        	dataPair[2] = totI.byteValue();
        	dataPair[3] = seqI.byteValue();
        	dataPair[4] = actionCode; 
        	
        	
        	AppLogger.logInfo("BuildMessage", "dataPair:" + dataPair[0] + ":"  + dataPair[1] + ":"  + dataPair[2] + ":"  + dataPair[3] + ":" + dataPair[4]);
        	
        	// Payload bytes start at offset 5, right after the header.
        	for(int i=0, l = 5; i< data.length; ++i, ++l)
        	{
        		dataPair[l] = data[i];
        	}
        		
        	resultData = dataPair;
        }
        catch (Exception e)
        {
        	// After an exception the method returns null, because resultData is never assigned.
        	AppLogger.logError("BuildMessage", "constructMessage:e:" + e);	
        }
    
        return resultData; 
    
    }

    /**
     * Left-pads hex text to four digits and packs each pair of digits into one byte, high nibble
     * first; text that already has four or more digits is used as it is.
     */
    public static byte[] asBytes(String hex) {
    	AppLogger.logInfo("BuildMessage", "asBytes:str:" + hex);
    	int hexLength = hex != null ? hex.length() : 0;
    	String paddedHex = "";
    	if( 3 == hexLength)
    	{
    		paddedHex = "0" + hex;
    	}
    	else if( 2 == hexLength)
    	{
    		paddedHex = "00" + hex;
    	}
    	else if( 1 == hexLength)
    	{
    		paddedHex = "000" + hex;
    	}
    	else
    	{
    		paddedHex = "" + hex;
    	}
    	AppLogger.logInfo("BuildMessage", "asBytes:str2:" + paddedHex);
        byte[] b = new byte[paddedHex.length() / 2];
        char[] c = paddedHex.toCharArray();
        int cL = 0;
        for (char hexDigit : c) {
           // Even positions fill the high nibble and odd positions the low nibble of byte cL/2;
           // the compound |= casts the result back to byte.
           b[cL / 2] |= Byte.parseByte(String.valueOf(hexDigit),16) << ((cL % 2 == 0) ? 4 : 0); 
        
           ++cL;
        }
        return b;
    }
   
}
