/*
 * Gson TypeToken subclass that captures the generic type ArrayList<ActionItem>, so Gson can read a
 * JSON array back into that list type.
 */
package com.rensario.encchat.app;

import com.google.gson.reflect.TypeToken;

import com.rensario.encchat.notification.ActionItem;

import java.util.ArrayList;

class ContactListTypeToken extends TypeToken<ArrayList<ActionItem>> {
        final AppPreferences preferences;

        ContactListTypeToken(AppPreferences a) {
            preferences = a;
        }
    }
