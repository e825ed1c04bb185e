/*
 * Fixes ArrayList<TimedText> as a Gson TypeToken argument, so the generic type survives erasure
 * for deserializing.
 */
package com.rensario.encchat.app;

import com.google.gson.reflect.TypeToken;
import com.rensario.encchat.model2.TimedText;

import java.util.ArrayList;

class MessageListTypeToken extends TypeToken<ArrayList<TimedText>> {

	final AppPreferences owner;
	
	MessageListTypeToken(AppPreferences appPreferences) {
		owner = appPreferences;
	}

}
