/*
 * Codes for the action byte at offset 4 of each SMS segment header; BinarySmsSender writes getBYTE
 * and SmsListener reads the value back through fromInt.
 */
package com.rensario.encchat.smslogic;

public enum SmsAction {

	//msg
	DEFAULT( 0 ), ENCRYPTED_MSG(30),
	
	//acknowledgments
	ACK_POSITIVE(32), ACK_NEGATIVE(31), ACK_READ( 33), 
	ACK_PAIR_SUCCESS(34), ACK_PAIR_FAIL(35), ACK_NEG_PAIR(36), 
	
	//pairing
	PAIR_INVITE( 40 ),  
	PAIR_SENDPUB( 41 ), PAIR_REQUESTPUB(42),
	PAIR_REJECT(43), PAIR_INVALID( 44 );
	
	private int INT = 0x00;
	private byte BYTE = 0x00;
	
	/**
	 * Each code is stored both as an int and as its byte cast; every code here is below 128, so
	 * the two values match.
	 */
	private SmsAction(int key)
	{
		setINT( key );
		setBYTE( (byte) key );
	}
	
	/**
	 * Linear search over values(); a byte with no matching code returns DEFAULT rather than null.
	 */
	public static SmsAction fromByte(byte key) {
	    for (SmsAction action : SmsAction.values()) {
	        if (action.getBYTE() == key) { return action; }
	    }
	    return DEFAULT;
	}
	public static SmsAction fromInt(int key) {
	    for (SmsAction action : SmsAction.values()) {
	        if (action.getINT() == key) { return action; }
	    }
	    return DEFAULT;
	}
	private void setBYTE(byte b) {
		BYTE = b;
	}
	private void setINT(int i) {
		this.INT = i;
	}
	public byte getBYTE() {
		return BYTE;
	}
	public int getINT() {
		return INT;
	}
}
