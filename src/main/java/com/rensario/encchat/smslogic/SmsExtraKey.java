/*
 * Bundle keys for the extras attached to delivery-report intents in BinarySmsSender.
 */
package com.rensario.encchat.smslogic;

public enum SmsExtraKey
{
	MSGID("msgId"),
	CLEANMSISDN("cleanMsisdn"),
	MRN("mrn"),
	KEYRINGID("KEYRINGID")
	;
	
	String STR = "";
	
	SmsExtraKey(String str) {
		this.STR = str;
	}

	public String getSTR() {
		return STR;
	}

}
