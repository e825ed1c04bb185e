/*
 * Holds four consecutive int keys, unrelated to LayoutResources' same-named capture and encode.
 */
package com.rensario.encchat.app;

public final class IdResources {
	public static final int capture=2131689472;
	public static final int encode=2131689473;
	public static final int history=2131689474;
	public static final int main=2131689475;
}
