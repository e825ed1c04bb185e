/*
 * Holds three consecutive int keys, each a lookup key rather than the quantity its name mentions.
 */
package com.rensario.encchat.app;

public final class IntegerResources {
	public static final int abs__max_action_buttons=2131492864;
	public static final int google_play_services_version=2131492865;
	public static final int max_passcode_length=2131492866;
}
