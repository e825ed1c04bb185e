/*
 * Maps each dimension name to a fixed int key, so other code can name a size by a constant instead
 * of a string. The class has no methods or state. Every field is a static final int with a
 * constant initializer, so the compiler copies the value into each class that reads it, and
 * changing a value means recompiling those readers. The 66 keys fill the run 2131296256 to
 * 2131296321 exactly, with no gap and no repeat.
 */
package com.rensario.encchat.app;

public final class DimenResources {
	/**
	 * The first six fields take 2131296256 to 2131296261 in field order. From the next line on,
	 * values no longer follow position.
	 */
	public static final int abs__action_bar_default_height=2131296256;
	public static final int abs__action_bar_icon_vertical_padding=2131296257;
	public static final int abs__action_bar_subtitle_bottom_margin=2131296258;
	public static final int abs__action_bar_subtitle_text_size=2131296259;
	public static final int abs__action_bar_subtitle_top_margin=2131296260;
	public static final int abs__action_bar_title_text_size=2131296261;
	/**
	 * 2131296263 skips 2131296262, which belongs to crop__bar_height far below. The fields are
	 * listed by name, so a field's place in this class says nothing about its value.
	 */
	public static final int abs__action_button_min_width=2131296263;
	/**
	 * 2131296269 comes before 2131296267 and 2131296268 on the next two lines, so sorting these
	 * keys by value does not reproduce the order in the source.
	 */
	public static final int abs__config_prefDialogWidth=2131296269;
	public static final int abs__dialog_min_width_major=2131296267;
	public static final int abs__dialog_min_width_minor=2131296268;
	public static final int abs__dropdownitem_icon_width=2131296270;
	public static final int abs__dropdownitem_text_padding_left=2131296271;
	public static final int abs__dropdownitem_text_padding_right=2131296272;
	public static final int abs__search_view_preferred_width=2131296273;
	public static final int abs__search_view_text_min_width=2131296274;
	public static final int account_info_bold=2131296275;
	public static final int account_info_light=2131296276;
	public static final int account_info_status=2131296277;
	public static final int action_bar_height=2131296278;
	public static final int action_bar_title_fontsize=2131296279;
	public static final int action_bar_title_marginleft=2131296280;
	/**
	 * 2131296266 falls back inside the abs__ block's range. It fills the gap between
	 * conversation_relative_width (2131296265) and abs__dialog_min_width_major (2131296267).
	 */
	public static final int activity_horizontal_margin=2131296266;
	public static final int activity_vertical_margin=2131296281;
	public static final int add_contact_search_image=2131296282;
	public static final int add_profile_view_photo_width=2131296283;
	public static final int broadcast_message_header=2131296284;
	public static final int chat_message=2131296285;
	public static final int chat_send_size=2131296286;
	public static final int contact_list_name_font=2131296287;
	public static final int contact_list_search_font=2131296288;
	public static final int contact_list_status_font=2131296289;
	public static final int conversation_header_font_name=2131296290;
	public static final int conversation_image=2131296264;
	public static final int conversation_padding_left=2131296291;
	public static final int conversation_relative_width=2131296265;
	public static final int conversation_status_in_marginLeft_1=2131296292;
	public static final int conversation_textView_maxWidth=2131296293;
	public static final int crop__bar_height=2131296262;
	public static final int dialog_width=2131296294;
	/**
	 * The eight font_common_ keys run unbroken from 2131296295 to 2131296302, while the numbers in
	 * the names skip 13 and 17. A key therefore cannot be computed from a name suffix.
	 */
	public static final int font_common_10=2131296295;
	public static final int font_common_11=2131296296;
	public static final int font_common_12=2131296297;
	public static final int font_common_14=2131296298;
	public static final int font_common_15=2131296299;
	public static final int font_common_16=2131296300;
	public static final int font_common_18=2131296301;
	public static final int font_common_19=2131296302;
	public static final int friend_profile_small_thumbnail=2131296303;
	public static final int half_padding=2131296304;
	public static final int header_footer_left_right_padding=2131296305;
	public static final int header_footer_top_bottom_padding=2131296306;
	public static final int indicator_corner_radius=2131296307;
	public static final int indicator_internal_padding=2131296308;
	public static final int indicator_right_padding=2131296309;
	public static final int keyboard_height=2131296310;
	public static final int padding_blue_dark=2131296311;
	public static final int padding_blue_light=2131296312;
	public static final int padding_green=2131296313;
	public static final int padding_pink=2131296314;
	public static final int padding_purple=2131296315;
	public static final int padding_red=2131296316;
	public static final int standard_padding=2131296317;
	public static final int sticker_emoji_header_height=2131296318;
	public static final int stickeremoji_fontsize=2131296319;
	public static final int thumnail_dimension=2131296320;
	/**
	 * 2131296321 is the highest value. A new field needs a value outside 2131296256 to 2131296321,
	 * or two fields would hold the same int and could not be told apart.
	 */
	public static final int transaction_history_margin=2131296321;
}
