/*
 * Names twenty int constants holding the consecutive values 2131230720 through 2131230739 in line
 * order. Javac copies each compile-time constant into the classes that read it, so those classes
 * must be recompiled after a value changes.
 */
package com.rensario.encchat.app;

public final class ArrayIds {
	public static final int chat_msg = 2131230720;
	public static final int img_retry = 2131230721;
	public static final int language_array = 2131230722;
	public static final int list_of_msg_longclick = 2131230723;
	public static final int list_of_msg_longclick_group = 2131230724;
	public static final int month_in_year = 2131230725;
	public static final int msg_status_array = 2131230726;
	public static final int options_pending_for_approve_longclick = 2131230727;
	public static final int side_menu_drawer_items = 2131230728;
	public static final int sync_schedule = 2131230729;
	/**
	 * Names sort alphabetically within two runs of ten, and the order restarts here at 2131230730.
	 * As a result, side_menu_drawer_items (2131230728) and side_menu_drawer_items_lite
	 * (2131230735) sit seven apart.
	 */
	public static final int country_codes = 2131230730;
	public static final int emailservicesicon = 2131230731;
	public static final int emailservicesname = 2131230732;
	public static final int preferences_front_light_options = 2131230733;
	public static final int preferences_front_light_values = 2131230734;
	public static final int side_menu_drawer_items_lite = 2131230735;
	public static final int sidemenu_drawer_icons = 2131230736;
	public static final int sidemenu_drawer_icons_lite = 2131230737;
	public static final int sidemenu_drawer_icons_pressed = 2131230738;
	public static final int sidemenu_drawer_icons_pressed_lite = 2131230739;
}
