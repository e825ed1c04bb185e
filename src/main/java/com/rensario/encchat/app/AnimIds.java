/*
 * Holds seven int constants whose values run consecutively from 2130968576 to 2130968582 in line
 * order; javac copies each into the classes that read it.
 */
package com.rensario.encchat.app;

public final class AnimIds {
	public static final int bottom_up = 2130968576;
    public static final int slide_in_from_bottom = 2130968577;
    public static final int slide_in_from_top = 2130968578;
    public static final int slide_out_to_bottom = 2130968579;
    public static final int slide_out_to_top = 2130968580;
    public static final int slide_r2l_in = 2130968581;
    public static final int slide_r2l_o = 2130968582;
}
