/*
 * Captures the full generic type ArrayList<PromoCampaign> for Gson, which Java erasure would
 * otherwise lose. The preferences field is only stored.
 */
package com.rensario.encchat.app;

import com.google.gson.reflect.TypeToken;

import enc.dallas.krypto.promo.PromoCampaign;

import java.util.ArrayList;

class ArrayListTypeToken extends TypeToken<ArrayList<PromoCampaign>> {

    final AppPreferences preferences;

    ArrayListTypeToken(AppPreferences preferences) {
        super();
        this.preferences = preferences;
    }
}
