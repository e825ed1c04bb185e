package com.rensario.encchat.app.connection;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A TypeToken subclass that records ArrayList<String> as the generic type, so Gson builds a list
 * of strings when parsing.
 */
class FailedMessageListType extends TypeToken<ArrayList<String>> {
	final FailedMessageHolder holder;

	FailedMessageListType(FailedMessageHolder holder) {
		this.holder = holder;
	}
}
