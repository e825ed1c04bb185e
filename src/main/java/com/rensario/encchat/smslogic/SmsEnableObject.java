/*
 * Holds an SMS target address with enabled and international flags, all three set by the
 * constructor. isReady needs the flag on and a non-empty address. getInternationalWarning returns
 * the localized warning text only for international targets.
 */
package com.rensario.encchat.smslogic;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

public class SmsEnableObject
{
    
	private String address = null;
	private boolean enabled = false;
    /**
     * Defaults to true, but the constructor always overwrites it.
     */
    private boolean international = true;
    

    public SmsEnableObject(String address, boolean enabled,  boolean international)
    {
    	AppLogger.logInfo("SmsEnableObject", "const:" + address+":" + enabled + ":" + international);
    	this.setAddress(address);
    	this.setEnabled(enabled);
    	this.setInternational(international);
    }


	private void setInternational(boolean international) {
		this.international = international;
	}
	
	public String getInternationalWarning(Context context) {
		// Returns the empty string, not null, for domestic targets, so callers can append the
		// result without a null check.
		String retInternational = "";
		if( isInternational() )
		{
			
			retInternational = context.getResources().getString(R.string.ok_text_warning_international_sms);
		}
		
		return retInternational;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isReady() {
		// A null or empty address makes the object not ready even when it is enabled.
		return isEnabled() && null != getAddress() && getAddress().length() > 0;
	}


	public String getAddress() {
		return address;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public boolean isInternational() {
		return international;
	}
}
