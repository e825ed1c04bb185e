/*
 * Holds one masking request between a sender and a recipient, usually built by fromJson from a
 * JSON object with masking ids, status, certificates, JIDs, an MSISDN and info strings. fromJson
 * marks a request as SMS by writing "SMS" into senderCert when both certificates are empty and
 * either masking id is empty or "null", and isSms tests for that marker. isActive combines the SMS
 * flag with the status string, parsed into RequestStatus, and for SMS requests with whether the
 * local activation key equals the sender masking id.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.settings.AppSettings;

import org.json.JSONObject;

public class MaskingRequest {
	protected String id;
	protected String senderMaskingId;
	protected String recipientMaskingId;
	protected String status;
	protected String senderCert;
	protected String recipientCert;
	protected String senderJid;
	protected String recipientJid;
	protected String recipientMsisdn;
	protected String senderInfo;
	protected String recipientInfo;
	
	public static final String SMS_TYPE = "SMS";

	public MaskingRequest(String senderMaskingId, String recipientMaskingId, String status) {
		this.senderMaskingId = senderMaskingId;
		this.recipientMaskingId = recipientMaskingId;
		this.status = status;
	}
	
	public String getRecipientJid() {
		return recipientJid;
	}
	
	public void setSenderJid(String senderJid) {
		this.senderJid = senderJid;
	}
	
    /**
     * Throws IllegalStateException when the context, the activation key from AppSettings or the
     * sender masking id is null; the context is only checked, not used. Returns true only when the
     * activation key equals the sender masking id.
     */
    public boolean matchesLocalMaskingId(Context context) {
        if(context == null) {
            throw new IllegalStateException("Context is null");
        }
        
        String localMaskingId = AppSettings.getActivationKey();
        if(localMaskingId == null) {
            throw new IllegalStateException("MaskingID cannot be null here");
        }
        if(getSenderMaskingId() == null) {
            throw new IllegalStateException("SenderJID cannot be null here");
        }
      
        if(localMaskingId.equals(getSenderMaskingId())) {
          return true;
        }
        
        return false;
    }
	
	public String getSenderJid() {
		return senderJid;
	}
	
	public void setRecipientJid(String recipientJid) {
		this.recipientJid = recipientJid;
	}
	
	public String getSenderCert() {
		return senderCert;
	}
	
	public void setSenderCert(String senderCert) {
		this.senderCert = senderCert;
	}
	
	public String getRecipientCert() {
		return recipientCert;
	}
	
	public void setRecipientCert(String recipientCert) {
		this.recipientCert = recipientCert;
	}
	
	public String getSenderMaskingId() {
		return senderMaskingId;
	}
	
	public void setRecipientMsisdn(String recipientMsisdn) {
		this.recipientMsisdn = recipientMsisdn;
	}
	
	public String getRecipientMaskingId() {
		return recipientMaskingId;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setSenderInfo(String senderInfo) {
		this.senderInfo = senderInfo;
	}
	
	public String getRecipientMsisdn() {
		return recipientMsisdn;
	}
	
	public void setRecipientInfo(String recipientInfo) {
		this.recipientInfo = recipientInfo;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * True when senderCert holds the SMS_TYPE marker that fromJson writes for anonymous requests.
	 */
	public boolean isSms() {
		boolean isSms = Validator.equals(SMS_TYPE, senderCert);
		
		return isSms;
	}
	
	public boolean hasValidAddresses() {
		// A null id passes this test, because "".equals(null) is false. With sender "abc" and
		// recipient "" the result is false.
		boolean isValid = (!"".equals(getSenderMaskingId()) && !"".equals(getRecipientMaskingId()));
		
		// The literal string "null" counts as a missing masking id
		if("null".equals(getSenderMaskingId()) || "null".equals(getRecipientMaskingId())) {
			isValid = false;
		}
		
		return isValid;
	}
	
	public String getSenderInfo() {
		return senderInfo;
	}
	
	public String getRecipientInfo() {
		return recipientInfo;
	}

	/**
	 * optString returns "" for a missing key and the text "null" for a JSON null value, which is
	 * why the checks below test both forms.
	 */
	public static MaskingRequest fromJson(JSONObject jsonMaskingRequest) {
		String id = jsonMaskingRequest.optString("id");
		String senderMaskingId = jsonMaskingRequest.optString("sender_masking_id");
		String recipientMaskingId = jsonMaskingRequest.optString("recipient_masking_id");
		String status = jsonMaskingRequest.optString("status");		
		String senderCert = jsonMaskingRequest.optString("sender_cert");
		String senderJid = jsonMaskingRequest.optString("sender_jid");
		String recipientCert = jsonMaskingRequest.optString("recipient_cert");
		String recipientMsisdn = jsonMaskingRequest.optString("recipient_msisdn");
		String recipientJid = jsonMaskingRequest.optString("recipient_jid");
		
		// SMS anonymous request
        if(Validator.isEmpty(senderCert) && Validator.isEmpty(recipientCert)) {
        	// For example, with both certificates empty and recipient_masking_id absent, the
        	// recipient id is "" and senderCert becomes "SMS".
        	if("null".equals(recipientMaskingId) || "null".equals(senderMaskingId) || Validator.isEmpty( recipientMaskingId) || Validator.isEmpty(senderMaskingId)) {
        		senderCert = "SMS";
        	}
        }
		
		MaskingRequest maskingRequest = new MaskingRequest(senderMaskingId, recipientMaskingId, status);
		maskingRequest.setSenderCert(senderCert);
		maskingRequest.setRecipientCert(recipientCert);
		maskingRequest.setRecipientMsisdn(recipientMsisdn);
		maskingRequest.setId(id);
		maskingRequest.setRecipientJid(recipientJid);
		maskingRequest.setSenderJid(senderJid);

		maskingRequest.setRecipientInfo(jsonMaskingRequest.optString("recipient_info"));
		maskingRequest.setSenderInfo(jsonMaskingRequest.optString("sender_info"));

		return maskingRequest;
	}

	/**
	 * Check whether this request is active.
	 * Non-SMS requests are active when PENDING or APPROVED.
	 * SMS requests are active unless the local user is the sender and the request is CANCELLED.
	 */
	public boolean isActive() {
		boolean isActive = false;
		// valueOf needs an exact constant name and throws IllegalArgumentException otherwise, for
		// example on "" from a missing status or on lowercase "approved". For SMS requests,
		// matchesLocalMaskingId may also throw.
		RequestStatus status = RequestStatus.valueOf(getStatus());

		if(isSms()) {
		    if(matchesLocalMaskingId(KryptoApplication.getInstance())) {
                // Sender side: a cancelled request is no longer active.
                isActive = (status != RequestStatus.CANCELLED);
            } else {
                // Recipient side: always active.
                isActive = true; 
            }
		} else {
			// DENIED, CANCELLED and ALL leave a non-SMS request inactive.
			if(status == RequestStatus.APPROVED || status == RequestStatus.PENDING) {
				isActive = true;
			}
		}

		return isActive;
	}

}
