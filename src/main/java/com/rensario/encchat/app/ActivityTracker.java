package com.rensario.encchat.app;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Countries for the phone number screens: their display names, ISO region codes and dialing
 * codes (from libphonenumber), and the device's own country (SIM, else the default locale).
 */
public class ActivityTracker {

    /** Display names (default locale) of every region libphonenumber knows, sorted. */
    public static ArrayList<String> getCountryNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            names.add(new Locale("", region).getDisplayCountry());
        }
        Collections.sort(names);
        return names;
    }

    /** ISO region code ("MY") of a country display name, or "" when unknown. */
    public static String getCountryRegionCode(String countryName) {
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            if (new Locale("", region).getDisplayCountry().equals(countryName)) {
                return region;
            }
        }
        return "";
    }

    /** Dialing code ("60") of a country display name, or "" when unknown. */
    public static String getCountryDialingCode(String countryName) {
        String region = getCountryRegionCode(countryName);
        return region.isEmpty() ? "" : String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(region));
    }

    /** ISO region code of the SIM's country (upper case), or "" without one. */
    public static String getSimCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony != null ? telephony.getSimCountryIso() : null;
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /**
     * The dialing code (as "60", the form S_COUNTRY is stored in) of the SIM's country, or of the
     * device locale's country when the SIM gives none.
     */
    public static String getDefaultCountryCode(Context context) {
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(getDefaultRegion(context)));
    }

    /** Position of the device's country in names, 0 when it is not there. */
    public static int getDefaultCountryPosition(Context context, ArrayList<String> names) {
        int position = names.indexOf(new Locale("", getDefaultRegion(context)).getDisplayCountry());
        return position < 0 ? 0 : position;
    }

    private static String getDefaultRegion(Context context) {
        String region = getSimCountryCode(context);
        return TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region;
    }
}
