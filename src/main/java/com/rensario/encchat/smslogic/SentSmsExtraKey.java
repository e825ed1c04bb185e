/*
 * Enumerates the keys for extras on a sent SMS, each paired with the string that getSTR returns.
 */
package com.rensario.encchat.smslogic;

public enum SentSmsExtraKey
{
    MSGID("msgId"),
    CLEANMSISDN("cleanMsisdn"),
    MRN("mrn"),
    KEYRINGID("KEYRINGID"),
    ISREADACK_BOO("ISREADACK_BOO");

    String STR = "";

    private SentSmsExtraKey(String str)
    {
        this.STR = str;
    }

    public String getSTR()
    {
        return STR;
    }
}
