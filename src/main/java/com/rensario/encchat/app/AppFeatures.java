package com.rensario.encchat.app;

/**
 * Features this build has switched on: contact lists keep every contact type (ContactDatabase
 * drops types "02" and "03" when off), and chat settings show the read-status row.
 */
public class AppFeatures {

    private static final boolean ALL_CONTACT_TYPES = true;
    private static final boolean READ_SETTING = true;

    public static boolean isEnabled() {
        return ALL_CONTACT_TYPES;
    }

    public static boolean isReadSettingEnabled() {
        return READ_SETTING;
    }
}
