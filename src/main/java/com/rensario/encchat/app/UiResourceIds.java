/*
 * Maps names to fixed int ids. Every field is a public static final int set from a literal, so
 * each one is a compile-time constant copied into any class compiled against it, and a changed
 * number reaches only recompiled callers. The 165 values cover every integer from 2131558400 to
 * 2131558564 exactly once, so no two names share an id. Declaration order follows the names, not
 * the numbers, so neighbouring lines can hold far-apart values.
 */
package com.rensario.encchat.app;

/**
 * Declared final, so no subclass can add to these ids or hide them.
 */
public final class UiResourceIds {
    /**
     * The first three ids, 2131558400 to 2131558402, open the lower of two runs. The lower run
     * ends at 2131558481 with txtButton, and the upper run starts right after it, at 2131558482
     * with AddContactButton.
     */
    public static final int ActionBar_Solid_Krypto = 2131558400;
    public static final int ActionButton_CloseMode_Krypto = 2131558401;
    public static final int MyListView = 2131558402;
    /**
     * The lines from here through ShareButton take consecutive values, 2131558482 to 2131558495.
     */
    public static final int AddContactButton = 2131558482;
    public static final int AddedContactButton = 2131558483;
    public static final int AppBaseTheme = 2131558484;
    public static final int AppTheme = 2131558485;
    public static final int CaptureTheme = 2131558486;
    public static final int Crop = 2131558487;
    public static final int Crop_ActionButton = 2131558488;
    public static final int Crop_ActionButtonText = 2131558489;
    public static final int Crop_ActionButtonText_Cancel = 2131558490;
    public static final int Crop_ActionButtonText_Done = 2131558491;
    public static final int Crop_DoneCancelBar = 2131558492;
    public static final int ResultButton = 2131558493;
    public static final int SettingNavigationText = 2131558494;
    public static final int ShareButton = 2131558495;
    /**
     * The id here is 2131558496, yet the next line drops back to 2131558423. The triple underscore
     * is part of each name and must be typed as written.
     */
    public static final int Sherlock___TextAppearance_Small = 2131558496;
    /**
     * Declared in the order Theme, Theme_DarkActionBar, Theme_Light but numbered 2131558423,
     * 2131558425, 2131558424, so sorting these names does not sort their ids.
     */
    public static final int Sherlock___Theme = 2131558423;
    public static final int Sherlock___Theme_DarkActionBar = 2131558425;
    public static final int Sherlock___Theme_Light = 2131558424;
    /**
     * The seven Sherlock___Widget names run from 2131558497 to 2131558503 without gaps.
     */
    public static final int Sherlock___Widget_ActionBar = 2131558497;
    public static final int Sherlock___Widget_ActionMode = 2131558498;
    public static final int Sherlock___Widget_ActivityChooserView = 2131558499;
    public static final int Sherlock___Widget_Holo_DropDownItem = 2131558500;
    public static final int Sherlock___Widget_Holo_ListView = 2131558501;
    public static final int Sherlock___Widget_Holo_Spinner = 2131558502;
    public static final int Sherlock___Widget_SearchAutoCompleteTextView = 2131558503;
    /**
     * The lines through TextAppearance_Sherlock_Small take 2131558504 to 2131558512. The
     * exceptions are the two Light_Widget_PopupMenu entries, which sit in the lower run at
     * 2131558426 and 2131558427.
     */
    public static final int TextAppearance_Sherlock = 2131558504;
    public static final int TextAppearance_Sherlock_Light_SearchResult = 2131558505;
    public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 2131558506;
    public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 2131558507;
    public static final int TextAppearance_Sherlock_Light_Small = 2131558508;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131558426;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131558427;
    public static final int TextAppearance_Sherlock_SearchResult = 2131558509;
    public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 2131558510;
    public static final int TextAppearance_Sherlock_SearchResult_Title = 2131558511;
    public static final int TextAppearance_Sherlock_Small = 2131558512;
    /**
     * Nine consecutive values, 2131558428 to 2131558436, run from here to
     * ActionMode_Title_Inverse.
     */
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131558428;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131558429;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131558430;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131558431;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131558432;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131558433;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131558434;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131558435;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131558436;
    /**
     * DropDownHint and DropDownItem take 2131558513 and 2131558514. The three PopupMenu names then
     * drop to 2131558437 through 2131558439, before TextView_SpinnerItem returns to 2131558515.
     */
    public static final int TextAppearance_Sherlock_Widget_DropDownHint = 2131558513;
    public static final int TextAppearance_Sherlock_Widget_DropDownItem = 2131558514;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu = 2131558437;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131558438;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131558439;
    public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131558515;
    /**
     * Sits before Theme_Default because 'C' precedes '_' in character order. Its id, 2131558413,
     * is ten above Theme_Default's 2131558403.
     */
    public static final int ThemeCustomDialog2 = 2131558413;
    public static final int Theme_Default = 2131558403;
    public static final int Theme_FullScreen = 2131558404;
    public static final int Theme_IAPTheme = 2131558516;
    /**
     * Theme_Krypto is 2131558405, while Theme_Krypto_ActivityDialog on the next line is
     * 2131558517, so related names can fall in different runs.
     */
    public static final int Theme_Krypto = 2131558405;
    public static final int Theme_Krypto_ActivityDialog = 2131558517;
    public static final int Theme_Krypto_ButtonBar = 2131558406;
    public static final int Theme_Krypto_MenuTextStyle = 2131558407;
    public static final int Theme_Krypto_NoActionBar_FullScreen = 2131558408;
    public static final int Theme_Krypto_Popup = 2131558518;
    public static final int Theme_Krypto_TitleTextStyle = 2131558409;
    /**
     * Theme_NoTitle and Theme_NoTitleBarTrans take 2131558410 and 2131558411, and
     * Theme_Transparent below completes this group at 2131558412.
     */
    public static final int Theme_NoTitle = 2131558410;
    public static final int Theme_NoTitleBarTrans = 2131558411;
    public static final int Theme_Notepad = 2131558519;
    /**
     * Theme_Sherlock, Light and Light_DarkActionBar take 2131558520 to 2131558522. The two
     * NoActionBar variants fall back to 2131558440 and 2131558441.
     */
    public static final int Theme_Sherlock = 2131558520;
    public static final int Theme_Sherlock_Light = 2131558521;
    public static final int Theme_Sherlock_Light_DarkActionBar = 2131558522;
    public static final int Theme_Sherlock_Light_NoActionBar = 2131558440;
    public static final int Theme_Sherlock_NoActionBar = 2131558441;
    public static final int Theme_Transparent = 2131558412;
    /**
     * The four Wallet names take 2131558523 to 2131558526 in declaration order.
     */
    public static final int WalletFragmentDefaultButtonTextAppearance = 2131558523;
    public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131558524;
    public static final int WalletFragmentDefaultDetailsTextAppearance = 2131558525;
    public static final int WalletFragmentDefaultStyle = 2131558526;
    /**
     * WhiteActionButtonOverflow is 2131558442. Widget and its two ProgressBar names that follow
     * take 2131558414 to 2131558416.
     */
    public static final int WhiteActionButtonOverflow = 2131558442;
    public static final int Widget = 2131558414;
    public static final int Widget_ProgressBar = 2131558415;
    public static final int Widget_ProgressBar_MiniProgressBar = 2131558416;
    /**
     * From here to Widget_Sherlock_ActionMode, nine lines take 2131558443 to 2131558451 without
     * gaps.
     */
    public static final int Widget_Sherlock_ActionBar = 2131558443;
    public static final int Widget_Sherlock_ActionBar_Solid = 2131558444;
    public static final int Widget_Sherlock_ActionBar_TabBar = 2131558445;
    public static final int Widget_Sherlock_ActionBar_TabText = 2131558446;
    public static final int Widget_Sherlock_ActionBar_TabView = 2131558447;
    public static final int Widget_Sherlock_ActionButton = 2131558448;
    public static final int Widget_Sherlock_ActionButton_CloseMode = 2131558449;
    public static final int Widget_Sherlock_ActionButton_Overflow = 2131558450;
    public static final int Widget_Sherlock_ActionMode = 2131558451;
    /**
     * ActivityChooserView, Button_Small and DropDownItem_Spinner take 2131558527 to 2131558529
     * from the upper run.
     */
    public static final int Widget_Sherlock_ActivityChooserView = 2131558527;
    public static final int Widget_Sherlock_Button_Small = 2131558528;
    public static final int Widget_Sherlock_DropDownItem_Spinner = 2131558529;
    /**
     * The fourteen Light ActionBar, ActionButton and ActionMode names from here take 2131558452 to
     * 2131558465 in order.
     */
    public static final int Widget_Sherlock_Light_ActionBar = 2131558452;
    public static final int Widget_Sherlock_Light_ActionBar_Solid = 2131558453;
    public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131558454;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar = 2131558455;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131558456;
    public static final int Widget_Sherlock_Light_ActionBar_TabText = 2131558457;
    public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131558458;
    public static final int Widget_Sherlock_Light_ActionBar_TabView = 2131558459;
    public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131558460;
    public static final int Widget_Sherlock_Light_ActionButton = 2131558461;
    public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 2131558462;
    public static final int Widget_Sherlock_Light_ActionButton_Overflow = 2131558463;
    public static final int Widget_Sherlock_Light_ActionMode = 2131558464;
    public static final int Widget_Sherlock_Light_ActionMode_Inverse = 2131558465;
    /**
     * These four Light names take 2131558530 to 2131558533. Light_ListView_DropDown below then
     * returns to the lower run at 2131558466.
     */
    public static final int Widget_Sherlock_Light_ActivityChooserView = 2131558530;
    public static final int Widget_Sherlock_Light_Button_Small = 2131558531;
    public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 2131558532;
    public static final int Widget_Sherlock_Light_ListPopupWindow = 2131558533;
    /**
     * Seven lines, up to Light_Spinner_DropDown_ActionBar, take 2131558466 to 2131558472.
     */
    public static final int Widget_Sherlock_Light_ListView_DropDown = 2131558466;
    public static final int Widget_Sherlock_Light_PopupMenu = 2131558467;
    public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131558468;
    public static final int Widget_Sherlock_Light_ProgressBar = 2131558469;
    public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131558470;
    public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131558471;
    public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131558472;
    /**
     * ListPopupWindow is 2131558534. The next seven names take 2131558473 to 2131558479, and
     * TextView_SpinnerItem closes the Sherlock widgets at 2131558535.
     */
    public static final int Widget_Sherlock_ListPopupWindow = 2131558534;
    public static final int Widget_Sherlock_ListView_DropDown = 2131558473;
    public static final int Widget_Sherlock_PopupMenu = 2131558474;
    public static final int Widget_Sherlock_PopupWindow_ActionMode = 2131558475;
    public static final int Widget_Sherlock_ProgressBar = 2131558476;
    public static final int Widget_Sherlock_ProgressBar_Horizontal = 2131558477;
    public static final int Widget_Sherlock_SearchAutoCompleteTextView = 2131558478;
    public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131558479;
    public static final int Widget_Sherlock_TextView_SpinnerItem = 2131558535;
    /**
     * The lowercase names start here at 2131558536 and count up by one, except noAnimTheme and
     * timer_item, which hold lower-run values.
     */
    public static final int account_info_active = 2131558536;
    public static final int account_info_block = 2131558537;
    public static final int account_info_divider = 2131558538;
    public static final int account_info_icon = 2131558539;
    public static final int account_info_inactive = 2131558540;
    public static final int account_info_text_bold = 2131558541;
    public static final int account_info_text_light = 2131558542;
    public static final int btn_action_button_text = 2131558543;
    public static final int button_end_call = 2131558544;
    public static final int delete_dialog_content_frame = 2131558545;
    public static final int email_setting_content_frame = 2131558546;
    public static final int mailsetup_info_title = 2131558547;
    /**
     * Placed by its name between mailsetup_info_title and pop_incoming_content_frame, but its id,
     * 2131558417, comes from the lower run.
     */
    public static final int noAnimTheme = 2131558417;
    /**
     * The numbering resumes at 2131558548 and continues by one through transaction_history_block
     * at 2131558563, except for timer_item.
     */
    public static final int pop_incoming_content_frame = 2131558548;
    public static final int pop_incoming_content_frame_spinner = 2131558549;
    public static final int pop_incoming_title_frame = 2131558550;
    public static final int profile_compose = 2131558551;
    public static final int profile_info_content = 2131558552;
    public static final int profile_info_content_frame = 2131558553;
    public static final int profile_info_content_hiden = 2131558554;
    public static final int profile_info_title = 2131558555;
    public static final int profile_info_title_black = 2131558556;
    public static final int profile_info_title_frame = 2131558557;
    public static final int profile_info_title_image = 2131558558;
    public static final int settings_info_content_frame = 2131558559;
    public static final int settings_info_content_frame_short = 2131558560;
    public static final int settings_info_title_frame_short = 2131558561;
    public static final int sort_by_dialog_content_frame = 2131558562;
    /**
     * Holds 2131558480 from the lower run, although its neighbours hold 2131558562 and 2131558563.
     */
    public static final int timer_item = 2131558480;
    public static final int transaction_history_block = 2131558563;
    /**
     * txt holds 2131558564, the highest id here. txtButton, at 2131558481, comes before the
     * lowercase txt names because 'B' precedes 'a' in character order.
     */
    public static final int txt = 2131558564;
    public static final int txtButton = 2131558481;
    /**
     * These five txt names take 2131558418 to 2131558422 in order, which fills the lower run
     * between noAnimTheme and Sherlock___Theme.
     */
    public static final int txtacctypesetting = 2131558418;
    public static final int txtemailaccountsetting = 2131558419;
    public static final int txtemailservices = 2131558420;
    public static final int txtglobalemailsetting = 2131558421;
    public static final int txtglobalemailsetting1 = 2131558422;
}
