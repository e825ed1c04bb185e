package com.rensario.encchat.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Country helpers for phone numbers.
 */
public class ActivityTracker {

    /**
     * The dialing code (as "60", the form S_COUNTRY is stored in) of the SIM's country, or of the
     * device locale's country when the SIM gives none.
     */
    public static String getDefaultCountryCode(Context context) {
        String region = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            region = tm.getSimCountryIso();
        }
        if (region == null || region.trim().length() == 0) {
            region = Locale.getDefault().getCountry();
        }
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase(Locale.US)));
    }
}
