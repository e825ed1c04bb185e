/*
 * Plain holder for one stored SMS part, with every column kept as a String. IncomingSmsProcessor
 * reads partCount, textPart, encryptedPayload and the action code, and getAction converts the
 * stored code into an SmsAction.
 */
package com.rensario.encchat.smslogic;

public class SmsRecord
{
    private String recordId;

    /**
     * Reference number shared by all segments of one message.
     */
    private String mrn;
    private String msisdn;
    /**
     * Total segments as decimal text; IncomingSmsProcessor parses it and compares it with the
     * number of stored records, so it must hold a valid int.
     */
    private String partCount;
    private String partIndex;
    /**
     * Decrypted by IncomingSmsProcessor with LocalCipher and then resolved as the sender's phone
     * number.
     */
    private String encryptedPayload;
    private String timestamp;
    /**
     * Raw action code as decimal text, read through getAction.
     */
    private String actionCode;

    private String sender;
    private String receiver;
    private String channel;

    /**
     * The segment's text; IncomingSmsProcessor concatenates these across all parts of a message.
     */
    private String textPart;

    private String lastPart;
    private String extra;
    private String checksum;

    /**
     * Takes fifteen positional String parameters, and swapping two still compiles, so the order
     * must match every caller.
     */
    public SmsRecord(String recordId, String mrn, String msisdn, String partCount,
                     String partIndex, String encryptedPayload, String timestamp, String actionCode,
                     String sender, String receiver, String channel,
                     String textPart, String lastPart, String extra, String checksum)
    {
        setRecordId(recordId);
        setMrn(mrn);
        setMsisdn(msisdn);

        setPartCount(partCount);
        setPartIndex(partIndex);
        setEncryptedPayload(encryptedPayload);
        setTimestamp(timestamp);
        setActionCode(actionCode);
        setSender(sender);
        setReceiver(receiver);
        setChannel(channel);
        setTextPart(textPart);
        setLastPart(lastPart);
        setExtra(extra);
        setChecksum(checksum);
    }

    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }

    public String getMrn() { return mrn; }
    public void setMrn(String mrn) { this.mrn = mrn; }

    public String getMsisdn() { return msisdn; }
    public void setMsisdn(String msisdn) { this.msisdn = msisdn; }

    public String getPartCount() { return partCount; }
    public void setPartCount(String partCount) { this.partCount = partCount; }

    public String getPartIndex() { return partIndex; }
    public void setPartIndex(String partIndex) { this.partIndex = partIndex; }

    public String getEncryptedPayload() { return encryptedPayload; }
    public void setEncryptedPayload(String encryptedPayload) { this.encryptedPayload = encryptedPayload; }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    /**
     * Integer.parseInt throws NumberFormatException when the code is null or not numeric; a
     * numeric code with no matching constant maps to DEFAULT.
     */
    public SmsAction getAction() { return SmsAction.fromInt( Integer.parseInt(getActionCode()) ); }
    public void setActionCode(String actionCode) { this.actionCode = actionCode; }

    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }

    public String getReceiver() { return receiver; }
    public void setReceiver(String receiver) { this.receiver = receiver; }

    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }

    public String getTextPart() { return textPart; }
    public void setTextPart(String textPart) { this.textPart = textPart; }

    public String getLastPart() { return lastPart; }
    public void setLastPart(String lastPart) { this.lastPart = lastPart; }

    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    public String getChecksum() { return checksum; }
    public void setChecksum(String checksum) { this.checksum = checksum; }

	public String getActionCode() {
		return actionCode;
	}
}
