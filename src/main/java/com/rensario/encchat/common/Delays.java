/*
 * Shared delay constants: none, short, and long, which is twice short.
 */
package com.rensario.encchat.common;

public class Delays {

	public static int DELAY_NONE = 0;
	public static int DELAY_SHORT = 500;
	public static int DELAY_LONG = 1000;
	
}
