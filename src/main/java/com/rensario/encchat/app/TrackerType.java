package com.rensario.encchat.app;

/** Enum used to identify the tracker that needs to be used for tracking.
 */
public enum TrackerType {
	APP_TRACKER,
}
