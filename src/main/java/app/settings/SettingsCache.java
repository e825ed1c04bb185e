/*
 * Caches a few user settings in static fields, reading each from AppPreferences on first access
 * and writing it through to AppPreferences when it is set. A null field means not yet loaded, so
 * clearCache makes the next getter reload from storage. The option flag is the exception: it lives
 * only in memory and reads as true until it is set.
 */
package app.settings;

import android.content.Context;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;

public class SettingsCache {
    /**
     * Resolved once at class load, so the application instance must exist before any member of
     * this class is first touched.
     */
    private static Context appContext = KryptoApplication.getInstance().getApplicationContext();

    private static String cachedString = null; // blockPin
    private static Boolean pinEnabled = null;
    private static Boolean optionFlag = null;
    private static Boolean phoneVerified = null;
    /**
     * Group message acks go out unless this is set; nothing in the app sets it.
     */
    private static boolean mucAckDisabled = false;

    public static void clearCache() {
        cachedString = null;
         // After this, the option flag reads as true again, because nothing persists it.
         pinEnabled = null;
         optionFlag = null;
         phoneVerified = null;
    }

    public static void setOptionFlag(Boolean flag) {
        optionFlag = flag;
    }

    public static void setCachedString(String settings) {
        // Persists first and then caches, so a reload after clearCache returns the same value.
        AppPreferences.initInstance(appContext).setBlockPin(settings);
        cachedString = settings;
    }

    public static void setPinEnabled(boolean settings) {
        AppPreferences.initInstance(appContext).setEnablePin(settings);
        pinEnabled = settings;
    }

    public static String getCachedString() {
        if(cachedString == null) {
            cachedString = AppPreferences.initInstance(appContext).getBlockPin();
        }
        return cachedString;
    }

    public static void setPhoneVerified(boolean settings) {
        AppPreferences.initInstance(appContext).setPhoneNumberVerified(settings);
        phoneVerified = settings;
    }

    public static boolean isPinEnabled() {
        if(pinEnabled == null) {
            pinEnabled = AppPreferences.initInstance(appContext).isEnablePin();
        }
        return pinEnabled;
    }

    public static Boolean getOptionFlag() { // defaults to true when never set
        if(optionFlag == null) {
            optionFlag = true;
        }
        return optionFlag;
    }


    public static boolean isPhoneVerified() {
        if (phoneVerified == null)
            phoneVerified = AppPreferences.initInstance(appContext).isPhoneNumberVerified();
        return phoneVerified;
    }

    public static boolean isMucAckDisabled() {
        return mucAckDisabled;
    }

}
