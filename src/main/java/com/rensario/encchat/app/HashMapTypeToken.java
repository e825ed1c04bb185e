/*
 * Gson TypeToken subclass capturing HashMap<String, String>, so a JSON object can be read into a
 * string map.
 */
package com.rensario.encchat.app;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class HashMapTypeToken extends TypeToken<HashMap<String, String>> {
        final AppPreferences preferences;

        HashMapTypeToken(AppPreferences a) {
            preferences = a;
        }
    }
