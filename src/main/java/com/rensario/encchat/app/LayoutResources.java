/*
 * Gives each layout name a fixed int key, all in one run from 2130903040 to 2130903248. Unlike
 * DimenResources, values rise by one per field in source order, so a key minus 2130903040 equals
 * the number of fields above it. The fields are compile-time constants and are copied into every
 * class that reads them, so a changed value only takes effect after those classes are recompiled.
 * Some names, such as capture and encode, also appear in IdResources with other values, so the
 * class qualifier is part of each key's identity.
 */
package com.rensario.encchat.app;

public final class LayoutResources {
	/**
	 * 2130903040 is the base. Every later field here equals this value plus its distance from this
	 * line.
	 */
	public static final int abs__action_bar_home=2130903040;
	public static final int abs__action_bar_tab=2130903041;
	public static final int abs__action_bar_tab_bar_view=2130903042;
	public static final int abs__action_bar_title_item=2130903043;
	public static final int abs__action_menu_item_layout=2130903044;
	public static final int abs__action_menu_layout=2130903045;
	public static final int abs__action_mode_bar=2130903046;
	public static final int abs__action_mode_close_item=2130903047;
	public static final int abs__activity_chooser_view=2130903048;
	public static final int abs__activity_chooser_view_list_item=2130903049;
	public static final int abs__list_menu_item_checkbox=2130903050;
	public static final int abs__list_menu_item_icon=2130903051;
	public static final int abs__list_menu_item_radio=2130903052;
	public static final int abs__popup_menu_item_layout=2130903053;
	public static final int abs__screen_action_bar=2130903054;
	public static final int abs__screen_action_bar_overlay=2130903055;
	public static final int abs__screen_simple=2130903056;
	public static final int abs__screen_simple_overlay_action_mode=2130903057;
	public static final int abs__search_dropdown_item_icons_2line=2130903058;
	public static final int abs__search_view=2130903059;
	public static final int abs__simple_dropdown_hint=2130903060;
	/**
	 * 2130903061 is the base plus 21, matching the 21 fields above it.
	 */
	public static final int activity_account_information=2130903061;
	public static final int activity_activation_item=2130903062;
	public static final int activity_activation_purchase=2130903063;
	public static final int activity_block=2130903064;
	public static final int activity_celcom_setup_profile=2130903065;
	public static final int activity_celcom_sign_up=2130903066;
	public static final int activity_celcom_verification_code=2130903067;
	public static final int activity_celcom_verification_phone=2130903068;
	public static final int activity_chat_settings=2130903069;
	public static final int activity_confirm=2130903070;
	public static final int activity_contacts=2130903071;
	public static final int activity_contacts_add=2130903072;
	public static final int activity_contacts_add_item=2130903073;
	public static final int activity_contacts_approvals_details=2130903074;
	public static final int activity_contacts_edit_item=2130903075;
	public static final int activity_contacts_item=2130903076;
	public static final int activity_contacts_item_header=2130903077;
	public static final int activity_contacts_request=2130903078;
	public static final int activity_contacts_requests=2130903079;
	/**
	 * Its key, 2130903080, is the next one after activity_contacts_requests. The two fields are
	 * related only by being adjacent.
	 */
	public static final int activity_contacts_requests1=2130903080;
	public static final int activity_contactus=2130903081;
	public static final int activity_conversation=2130903082;
	public static final int activity_debugscreen=2130903083;
	public static final int activity_edit_text=2130903084;
	public static final int activity_feedback=2130903085;
	public static final int activity_gallery_view_pager=2130903086;
	public static final int activity_gallery_view_pager_detail=2130903087;
	public static final int activity_iapscreen=2130903088;
	public static final int activity_labs=2130903089;
	public static final int activity_language=2130903090;
	public static final int activity_listofmsg=2130903091;
	public static final int activity_listofmsg_item_v2=2130903092;
	public static final int activity_log_sip=2130903093;
	/**
	 * This is the 55th field, so its key is 2130903040 + 54 = 2130903094.
	 */
	public static final int activity_main=2130903094;
	public static final int activity_main_tab=2130903095;
	public static final int activity_muc=2130903096;
	public static final int activity_muc_info=2130903097;
	public static final int activity_my_qrcode=2130903098;
	public static final int activity_notification=2130903099;
	public static final int activity_notification_item=2130903100;
	public static final int activity_notification_settings=2130903101;
	public static final int activity_profile=2130903102;
	public static final int activity_profileimg_zoom=2130903103;
	public static final int activity_qrscanner=2130903104;
	public static final int activity_recaudio=2130903105;
	public static final int activity_share_contacts=2130903106;
	public static final int activity_splash=2130903107;
	public static final int activity_system_status=2130903108;
	public static final int activity_transaction_history=2130903109;
	public static final int activity_verification=2130903110;
	public static final int activity_verify=2130903111;
	public static final int activity_webview=2130903112;
	/**
	 * This field and activity_contacts_add_item (2130903073) are 40 apart. Similar names do not
	 * imply nearby keys.
	 */
	public static final int add_contact_item=2130903113;
	public static final int add_masking_search=2130903114;
	public static final int app_msg=2130903115;
	public static final int app_picker_list_item=2130903116;
	public static final int bookmark_picker_list_item=2130903117;
	public static final int bottom_sticker_emoji_view=2130903118;
	public static final int broadcast_message_lv_footer=2130903119;
	/**
	 * 2130903120 differs from IdResources.capture (2131689472). Both are plain ints, so using one
	 * where the other belongs compiles without complaint and yields a different key.
	 */
	public static final int capture=2130903120;
	public static final int chatting_compose=2130903121;
	public static final int chatting_tag_decrypted=2130903122;
	public static final int conversation_call_in=2130903123;
	public static final int conversation_call_out=2130903124;
	public static final int conversation_neutral=2130903125;
	public static final int conversation_neutral_loadmore=2130903126;
	public static final int conversation_normal_audio_in=2130903127;
	public static final int conversation_normal_audio_out=2130903128;
	public static final int conversation_normal_blank=2130903129;
	public static final int conversation_normal_image_in=2130903130;
	public static final int conversation_normal_image_out=2130903131;
	public static final int conversation_normal_in=2130903132;
	public static final int conversation_normal_loc_in=2130903133;
	public static final int conversation_normal_loc_out=2130903134;
	public static final int conversation_normal_out=2130903135;
	public static final int conversation_status_in=2130903136;
	public static final int conversation_status_out=2130903137;
	public static final int crop__activity_crop=2130903138;
	public static final int crop__layout_done_cancel=2130903139;
	public static final int crop_selector=2130903140;
	public static final int custom_actionbar=2130903141;
	public static final int custom_toast_seathmode=2130903142;
	public static final int dialog_button_1=2130903143;
	public static final int dialog_button_2=2130903144;
	public static final int dialog_button_webview=2130903145;
	public static final int dialog_promo_event=2130903146;
	public static final int dialog_soto=2130903147;
	public static final int dialog_tnc=2130903148;
	public static final int emo_thumbnail_item=2130903149;
	public static final int emoji_view=2130903150;
	/**
	 * This is the same case as capture: 2130903151 here, 2131689473 in IdResources. The type
	 * system cannot catch a mix-up between them.
	 */
	public static final int encode=2130903151;
	public static final int fragment_getting_started=2130903152;
	public static final int fragment_krypto_code_activation_screen=2130903153;
	public static final int fragment_payment_screen=2130903154;
	public static final int fragment_qrcode_setting_page=2130903155;
	public static final int group_selection=2130903156;
	public static final int group_selection_item=2130903157;
	public static final int help=2130903158;
	public static final int history_list_item=2130903159;
	public static final int img_view_zoom=2130903160;
	public static final int item_list_media_conversation=2130903161;
	public static final int item_menu=2130903162;
	public static final int item_more_notice=2130903163;
	public static final int language_selection_item=2130903164;
	public static final int layout_about_us=2130903165;
	public static final int layout_add_masking=2130903166;
	public static final int layout_app_settings=2130903167;
	public static final int layout_contacts_add=2130903168;
	public static final int layout_contacts_edit=2130903169;
	public static final int layout_edit_contacts_list=2130903170;
	public static final int layout_out_call_unsuccessful=2130903171;
	public static final int layout_out_incoming_call=2130903172;
	public static final int layout_passcode=2130903173;
	public static final int layout_profile_login=2130903174;
	public static final int layout_profile_signup=2130903175;
	public static final int layout_profile_user=2130903176;
	/**
	 * This field and profile_view_v2 (2130903222) are 45 apart and independent of each other.
	 */
	public static final int layout_profile_view=2130903177;
	public static final int layout_settings_general=2130903178;
	public static final int layout_sync_contact=2130903179;
	public static final int layout_verification_code=2130903180;
	public static final int layout_verification_phone=2130903181;
	public static final int list_footer=2130903182;
	/**
	 * The mail_ group starts at 2130903183, offset 143. It runs without a break through
	 * mail_list_mailkeeing_row at 2130903212, so its 30 keys form one contiguous block.
	 */
	public static final int mail_activity_email_setting=2130903183;
	public static final int mail_activity_main=2130903184;
	public static final int mail_child_itemlist_email=2130903185;
	public static final int mail_fragment_account_type=2130903186;
	public static final int mail_fragment_change_password_dialog=2130903187;
	public static final int mail_fragment_compose=2130903188;
	public static final int mail_fragment_email_delete=2130903189;
	public static final int mail_fragment_email_services=2130903190;
	public static final int mail_fragment_email_setup=2130903191;
	public static final int mail_fragment_exchange_server_setting=2130903192;
	public static final int mail_fragment_folder_option_dialog=2130903193;
	public static final int mail_fragment_global_setting=2130903194;
	public static final int mail_fragment_imap_account_option=2130903195;
	public static final int mail_fragment_imap_incoming=2130903196;
	public static final int mail_fragment_imap_setup_email=2130903197;
	public static final int mail_fragment_message_detail=2130903198;
	public static final int mail_fragment_newfolder=2130903199;
	public static final int mail_fragment_pop_account_option=2130903200;
	public static final int mail_fragment_pop_incoming=2130903201;
	public static final int mail_fragment_pop_outgoing=2130903202;
	public static final int mail_fragment_pop_setup_email=2130903203;
	public static final int mail_fragment_receive_email=2130903204;
	public static final int mail_fragment_signature_setting=2130903205;
	public static final int mail_fragment_sortby_dialog=2130903206;
	public static final int mail_item_attachment=2130903207;
	public static final int mail_item_received_attachment=2130903208;
	public static final int mail_list_email_services=2130903209;
	public static final int mail_list_group=2130903210;
	public static final int mail_list_mailboxes_row=2130903211;
	public static final int mail_list_mailkeeing_row=2130903212;
	/**
	 * 2130903213 is offset 173. It confirms that the one-per-field rule holds straight through the
	 * mail_ block.
	 */
	public static final int muc_contacts_selection_item=2130903213;
	public static final int no_connection_layout=2130903214;
	public static final int note_editor=2130903215;
	public static final int notelist=2130903216;
	public static final int notelist_view_item=2130903217;
	public static final int pick_option_dialog=2130903218;
	public static final int profile_view_common_info=2130903219;
	public static final int profile_view_media=2130903220;
	public static final int profile_view_media_seperator_template=2130903221;
	public static final int profile_view_v2=2130903222;
	public static final int profilehome=2130903223;
	public static final int pull_to_refresh_header_horizontal=2130903224;
	public static final int pull_to_refresh_header_vertical=2130903225;
	public static final int remote_service_binding=2130903226;
	public static final int search_book_contents=2130903227;
	public static final int search_book_contents_header=2130903228;
	public static final int search_book_contents_list_item=2130903229;
	public static final int search_field_custom=2130903230;
	public static final int select_dialog_item1=2130903231;
	public static final int share=2130903232;
	public static final int share_package_item=2130903233;
	public static final int sharing_app=2130903234;
	/**
	 * 2130903235 is offset 195. The rule still holds across the names that begin with a different
	 * prefix.
	 */
	public static final int sherlock_spinner_dropdown_item=2130903235;
	public static final int sherlock_spinner_item=2130903236;
	public static final int side_menu_list_item=2130903237;
	public static final int single_selection=2130903238;
	public static final int single_selection_item=2130903239;
	public static final int spinner_country_textview=2130903240;
	public static final int spinner_item=2130903241;
	public static final int sticker_emoji_view=2130903242;
	public static final int thumbnail_item=2130903243;
	public static final int timer_view=2130903244;
	public static final int title_editor=2130903245;
	public static final int top_pop_dialog=2130903246;
	public static final int transaction_history_block=2130903247;
	/**
	 * 2130903248 is base plus 208, the 209th and last field. Inserting a field mid-list and
	 * renumbering would shift every key below it, so a value saved earlier would then name a
	 * different field. Appending with 2130903249 leaves existing keys unchanged.
	 */
	public static final int voice_recording_dialog=2130903248;
}
