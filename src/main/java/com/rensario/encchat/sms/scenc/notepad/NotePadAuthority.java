/*
 * Holds the provider authority, taken from AppSettings.notePadProvider, from which note URIs are
 * built.
 */
package com.rensario.encchat.sms.scenc.notepad;

import com.rensario.encchat.app.AppSettings;

public final class NotePadAuthority {
    public static final String AUTHORITY = AppSettings.notePadProvider;
    private NotePadAuthority() {
    }
}
