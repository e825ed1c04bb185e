/*
 * Caches the latest and minimum version strings in the private SharedPreferences file named by
 * PREFS_NAME (mode 0 is Context.MODE_PRIVATE), each under its own key. The getters return null
 * when nothing has been saved, which VersionChecker treats as no cached value. Every method
 * reopens the preferences from the Context it is given.
 */
package com.melvarex;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionStorage {

    public static final String PREFS_NAME = "UPDATER_LIB";
    public static final String KEY_MINIMUM = "MINIMUM";
    public static final String KEY_LATEST = "LATEST";

    public String getMinimum(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getString(KEY_MINIMUM, null);
    }

    public void saveLatest(final Context context, final String latest) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_LATEST, latest);
        // commit writes synchronously before returning, so a read right after sees the value.
        editor.commit();
    }

    public String getLatest(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getString(KEY_LATEST, null);
    }

    public void saveMinimum(final Context context, final String minimum) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_MINIMUM, minimum);
        editor.commit();
    }

    public void clear(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = settings.edit();
        // Both keys are removed in a single commit.
        editor.remove(KEY_MINIMUM);
        editor.remove(KEY_LATEST);
        editor.commit();
    }

}
