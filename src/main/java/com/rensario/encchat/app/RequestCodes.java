/*
 * Holds two integer request codes, 101 and 102.
 */
package com.rensario.encchat.app;

public interface RequestCodes {
	public static final int REQUEST_CODE_FIRST = 101;
	public static final int REQUEST_CODE_SECOND = 102;
}
