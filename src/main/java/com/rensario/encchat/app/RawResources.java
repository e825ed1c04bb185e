/*
 * Holds 21 int keys, 2131099648 to 2131099668, one per field in source order. Like the other key
 * classes, these are compile-time constants, so callers keep the old number until they are
 * recompiled.
 */
package com.rensario.encchat.app;

public final class RawResources {
	public static final int beep=2131099648;
	public static final int calm=2131099649;
	public static final int dail=2131099650;
	public static final int ffmpeg_armv7a=2131099651;
	public static final int ffmpeg_x86=2131099652;
	public static final int free4=2131099653;
	public static final int gtm_analytics=2131099654;
	public static final int happy_ending=2131099655;
	public static final int in=2131099656;
	public static final int linphonerc=2131099657;
	public static final int lpconfig=2131099658;
	public static final int nudge=2131099659;
	public static final int out=2131099660;
	public static final int ring=2131099661;
	public static final int ringback=2131099662;
	public static final int rootca=2131099663;
	public static final int sotoconfig=2131099664;
	public static final int spring_time=2131099665;
	public static final int sweet=2131099666;
	public static final int toy_mono=2131099667;
	/**
	 * 2131099668 is the base plus 20, the 21st field.
	 */
	public static final int victory=2131099668;
}
