/*
 * Names 156 int constants whose values form the unbroken run 2131427328 through 2131427483, with
 * each value used once. The values fall into three runs, each sorted by name in character order:
 * three names at 2131427328 to 2131427330, 129 names from ProgressBar to white at 2131427331 to
 * 2131427459, and 24 names at 2131427460 to 2131427483. Lines follow name order across all three
 * runs, so neighbouring lines can be far apart in value. Javac copies these compile-time constants
 * into the classes that read them, so those classes must be recompiled after a value changes.
 */
package com.rensario.encchat.app;

public final class ColorIds {
	/**
	 * ProgressBar leads the middle run because uppercase letters sort before lowercase ones. Its
	 * value, 2131427331, comes right after the three lowest values, held by color_bababa,
	 * color_d3d3d3 and crop__selector_pressed.
	 */
	public static final int ProgressBar = 2131427331;
    public static final int abs__background_holo_dark = 2131427332;
    public static final int abs__background_holo_light = 2131427333;
    public static final int abs__bright_foreground_disabled_holo_dark = 2131427334;
    public static final int abs__bright_foreground_disabled_holo_light = 2131427335;
    public static final int abs__bright_foreground_holo_dark = 2131427336;
    public static final int abs__bright_foreground_holo_light = 2131427337;
    /**
     * The four abs__primary_text constants open the highest run at 2131427460 to 2131427463. They
     * jump past the neighbouring abs__ lines, which sit at 2131427332 to 2131427337.
     */
    public static final int abs__primary_text_disable_only_holo_dark = 2131427460;
    public static final int abs__primary_text_disable_only_holo_light = 2131427461;
    public static final int abs__primary_text_holo_dark = 2131427462;
    public static final int abs__primary_text_holo_light = 2131427463;
    public static final int account_info_background = 2131427338;
    public static final int account_info_divider = 2131427339;
    public static final int account_info_status_active = 2131427340;
    public static final int account_info_status_inactive = 2131427341;
    public static final int account_info_text_bold = 2131427342;
    public static final int account_info_text_light = 2131427343;
    public static final int actionbar = 2131427344;
    /**
     * The four add_ selector constants continue the highest run at 2131427464 to 2131427467. Later
     * lines such as button_color_state (2131427468) and chat_send_selector (2131427469) carry it
     * on.
     */
    public static final int add_button_text_selector = 2131427464;
    public static final int add_contacts_button_selector = 2131427465;
    public static final int add_masking_id_selector = 2131427466;
    public static final int add_photo_profile_view_selector = 2131427467;
    public static final int alert = 2131427345;
    public static final int black = 2131427346;
    public static final int black2 = 2131427347;
    public static final int black_opacity50 = 2131427348;
    public static final int blackff000000 = 2131427349;
    public static final int blackff808080 = 2131427350;
    public static final int blue = 2131427351;
    public static final int bottom_tab = 2131427352;
    public static final int broadcastMsg_addContact_select = 2131427353;
    public static final int button_color_state = 2131427468;
    public static final int chat11Background = 2131427354;
    public static final int chat_bubble_action_bgr = 2131427355;
    public static final int chat_bubble_action_bgr_tap = 2131427356;
    public static final int chat_send = 2131427357;
    public static final int chat_send_green = 2131427358;
    public static final int chat_send_pink = 2131427359;
    public static final int chat_send_selector = 2131427469;
    /**
     * The color_ constants run 2131427360 to 2131427370 in line order, except color_bababa and
     * color_d3d3d3. Those two hold the two lowest values in the class, 2131427328 and 2131427329.
     */
    public static final int color_00BBFF = 2131427360;
    public static final int color_3093d5 = 2131427361;
    public static final int color_79d174 = 2131427362;
    public static final int color_7d7d7d = 2131427363;
    public static final int color_808080 = 2131427364;
    public static final int color_838383 = 2131427365;
    /**
     * color_BABABA and color_bababa differ only in letter case, which Java treats as distinct
     * identifiers, and they hold different values, 2131427366 and 2131427328. Because uppercase
     * sorts first, color_BABABA comes before color_aaaaaa.
     */
    public static final int color_BABABA = 2131427366;
    public static final int color_aaaaaa = 2131427367;
    public static final int color_bababa = 2131427328;
    public static final int color_cdcdcd = 2131427368;
    public static final int color_d3d3d3 = 2131427329;
    public static final int color_e6e6e6 = 2131427369;
    public static final int color_f7f7f7 = 2131427370;
    public static final int color_status = 2131427371;
    public static final int common_action_bar_splitter = 2131427372;
    /**
     * The nine common_signin_btn dark, default and light constants run consecutively from
     * 2131427373 to 2131427381. common_signin_btn_text_dark and common_signin_btn_text_light, a
     * few lines later, belong to the highest run at 2131427470 and 2131427471.
     */
    public static final int common_signin_btn_dark_text_default = 2131427373;
    public static final int common_signin_btn_dark_text_disabled = 2131427374;
    public static final int common_signin_btn_dark_text_focused = 2131427375;
    public static final int common_signin_btn_dark_text_pressed = 2131427376;
    public static final int common_signin_btn_default_background = 2131427377;
    public static final int common_signin_btn_light_text_default = 2131427378;
    public static final int common_signin_btn_light_text_disabled = 2131427379;
    public static final int common_signin_btn_light_text_focused = 2131427380;
    public static final int common_signin_btn_light_text_pressed = 2131427381;
    public static final int common_signin_btn_text_dark = 2131427470;
    public static final int common_signin_btn_text_light = 2131427471;
    public static final int confirm = 2131427382;
    public static final int contact_font_grey = 2131427383;
    public static final int contact_list_status = 2131427384;
    public static final int contact_notification_background = 2131427385;
    public static final int contact_request_item_read = 2131427386;
    public static final int contact_request_item_unread = 2131427387;
    public static final int contactus_button_text_selector = 2131427472;
    public static final int contents_text = 2131427388;
    public static final int conversation_color = 2131427389;
    public static final int crop__button_bar = 2131427390;
    public static final int crop__button_text = 2131427391;
    public static final int crop__selector_focused = 2131427392;
    /**
     * At 2131427330, crop__selector_pressed ends the lowest run and is far from the other crop__
     * constants, which sit at 2131427390 to 2131427392.
     */
    public static final int crop__selector_pressed = 2131427330;
    public static final int custom_textview = 2131427473;
    public static final int decrypted_message_indicator = 2131427393;
    public static final int disable_text_color = 2131427394;
    public static final int divider = 2131427395;
    public static final int encode_view = 2131427396;
    public static final int feedback_hint_color = 2131427397;
    public static final int grey = 2131427398;
    public static final int grey2 = 2131427399;
    public static final int grey3 = 2131427400;
    public static final int grey5 = 2131427401;
    public static final int grey_fontColor_no_gift = 2131427402;
    public static final int grey_line = 2131427403;
    public static final int greybarbg = 2131427404;
    public static final int group_header = 2131427405;
    public static final int info = 2131427406;
    public static final int invincible = 2131427407;
    public static final int item_onSelect = 2131427408;
    public static final int layout_request_text_selector = 2131427474;
    public static final int light_black = 2131427409;
    public static final int lineColor = 2131427410;
    public static final int lineColor3 = 2131427411;
    public static final int linegreencolor = 2131427412;
    public static final int listofmsg_status_color = 2131427413;
    public static final int listofmsg_text_color = 2131427414;
    public static final int menu_action_selector = 2131427475;
    public static final int next_button_selector = 2131427476;
    public static final int notification_backgroud_active = 2131427415;
    public static final int notification_backgroud_disable = 2131427416;
    public static final int notification_foregroud_active = 2131427417;
    public static final int notification_foregroud_disable = 2131427418;
    /**
     * oa_btn_font belongs to the highest run at 2131427477, while oa_font and oa_font_tap right
     * after it are 2131427419 and 2131427420.
     */
    public static final int oa_btn_font = 2131427477;
    public static final int oa_font = 2131427419;
    public static final int oa_font_tap = 2131427420;
    public static final int payment_button_text_selector = 2131427478;
    public static final int payment_divider = 2131427421;
    public static final int popup_button = 2131427422;
    public static final int popup_button_tap = 2131427423;
    public static final int popup_item_tap = 2131427424;
    public static final int possible_result_points = 2131427425;
    public static final int pressed_textview = 2131427426;
    public static final int red = 2131427427;
    public static final int result_minor_text = 2131427428;
    public static final int result_points = 2131427429;
    public static final int result_text = 2131427430;
    public static final int result_view = 2131427431;
    public static final int searchBarBackground = 2131427432;
    public static final int shade_black = 2131427433;
    public static final int sidemenu_item_text_selector = 2131427479;
    public static final int started_normal = 2131427434;
    public static final int started_text_selector = 2131427480;
    public static final int status_text = 2131427435;
    public static final int subtitle_color = 2131427436;
    public static final int tap_color = 2131427437;
    public static final int textgraydialog = 2131427438;
    public static final int textview_style = 2131427481;
    public static final int themeblueline = 2131427439;
    public static final int themebluetap = 2131427440;
    public static final int top_pop_line = 2131427441;
    public static final int transparent = 2131427442;
    public static final int viewfinder_laser = 2131427443;
    public static final int viewfinder_mask = 2131427444;
    public static final int w_background = 2131427445;
    /**
     * The thirteen wallet constants from here on are consecutive in line order, from 2131427446 to
     * 2131427458. wallet_primary_text_holo_light and wallet_secondary_text_holo_dark at the end of
     * the group take 2131427482 and 2131427483, the two highest values.
     */
    public static final int wallet_bright_foreground_disabled_holo_light = 2131427446;
    public static final int wallet_bright_foreground_holo_dark = 2131427447;
    public static final int wallet_bright_foreground_holo_light = 2131427448;
    public static final int wallet_dim_foreground_disabled_holo_dark = 2131427449;
    public static final int wallet_dim_foreground_holo_dark = 2131427450;
    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131427451;
    public static final int wallet_dim_foreground_inverse_holo_dark = 2131427452;
    public static final int wallet_highlighted_text_holo_dark = 2131427453;
    public static final int wallet_highlighted_text_holo_light = 2131427454;
    public static final int wallet_hint_foreground_holo_dark = 2131427455;
    public static final int wallet_hint_foreground_holo_light = 2131427456;
    public static final int wallet_holo_blue_light = 2131427457;
    public static final int wallet_link_text_light = 2131427458;
    public static final int wallet_primary_text_holo_light = 2131427482;
    public static final int wallet_secondary_text_holo_dark = 2131427483;
    /**
     * white holds 2131427459, the last value of the middle run. The next number, 2131427460,
     * belongs to abs__primary_text_disable_only_holo_dark near the top of the class.
     */
    public static final int white = 2131427459;
}
