/*
 * TypeToken subclass that captures HashMap<String, Integer> so Gson keeps the map's generic types
 * when parsing.
 */
package com.rensario.encchat.notification;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class MissedCallTypeToken extends TypeToken<HashMap<String, Integer>> {
	final MissedCallStore store;

	MissedCallTypeToken(MissedCallStore missedCallStore) {
		super();
		store = missedCallStore;
	}
}
