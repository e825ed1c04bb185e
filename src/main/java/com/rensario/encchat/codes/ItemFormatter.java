package com.rensario.encchat.codes;

public abstract class ItemFormatter {
	/** Puts double quotes around the given string. */
	public static String quote(String s) {
		return "\"" + s + "\"";
	}

	abstract String describe(int number);

	abstract String describe();

}
