/*
 * Names 185 int constants whose values form the unbroken run 2130771968 through 2130772152, with
 * each value used exactly once. Lines follow the character order of the names, with uppercase
 * before underscore and underscore before lowercase, so line order and value order differ. In
 * value order, constants that share a name prefix mostly sit together, as traced below. Each field
 * is a compile-time constant, so javac copies its number into every class that reads it, and any
 * edit needs those classes recompiled. The values can also serve as switch case labels, where two
 * equal values would not compile.
 */
package com.rensario.encchat.app;

public final class AttrIds {
	/**
	 * The nine actionBar constants and actionOverflowButtonStyle fill 2130772071 through
	 * 2130772080. In value order they run Tab, TabBar and TabText, then actionOverflowButtonStyle
	 * at 2130772074, then Style, SplitStyle, WidgetTheme, Size, Divider and ItemBackground.
	 */
	public static final int actionBarDivider = 2130772079;
    public static final int actionBarItemBackground = 2130772080;
    public static final int actionBarSize = 2130772078;
    public static final int actionBarSplitStyle = 2130772076;
    public static final int actionBarStyle = 2130772075;
    public static final int actionBarTabBarStyle = 2130772072;
    public static final int actionBarTabStyle = 2130772071;
    public static final int actionBarTabTextStyle = 2130772073;
    public static final int actionBarWidgetTheme = 2130772077;
    /**
     * These two sit apart from the actionBar block, at 2130772123 and 2130772122, and the lower
     * value is on the second line.
     */
    public static final int actionButtonStyle = 2130772123;
    public static final int actionDropDownStyle = 2130772122;
    /**
     * The two actionMenuText constants (2130772081, 2130772082) follow directly after
     * actionBarItemBackground. The seven actionMode constants then take 2130772083 through
     * 2130772089, so 2130772071 through 2130772089 form one unbroken block.
     */
    public static final int actionMenuTextAppearance = 2130772081;
    public static final int actionMenuTextColor = 2130772082;
    public static final int actionModeBackground = 2130772085;
    public static final int actionModeCloseButtonStyle = 2130772084;
    public static final int actionModeCloseDrawable = 2130772087;
    public static final int actionModePopupWindowStyle = 2130772089;
    public static final int actionModeShareDrawable = 2130772088;
    public static final int actionModeSplitBackground = 2130772086;
    public static final int actionModeStyle = 2130772083;
    public static final int actionOverflowButtonStyle = 2130772074;
    public static final int actionSpinnerItemStyle = 2130772128;
    public static final int activatedBackgroundIndicator = 2130772136;
    public static final int activityChooserViewStyle = 2130772135;
    /**
     * adSize, adSizes and adUnitId hold the consecutive values 2130771975 to 2130771977. adSize
     * and adSizes differ by one letter and by one in value, so a typo silently picks the
     * neighbouring constant.
     */
    public static final int adSize = 2130771975;
    public static final int adSizes = 2130771976;
    public static final int adUnitId = 2130771977;
    public static final int appTheme = 2130772138;
    /**
     * background and backgroundSplit hold the two lowest values, 2130771968 and 2130771969.
     * backgroundStacked and background_color sit far from them, at 2130772052 and 2130771979.
     */
    public static final int background = 2130771968;
    public static final int backgroundSplit = 2130771969;
    public static final int backgroundStacked = 2130772052;
    public static final int background_color = 2130771979;
    public static final int border_color = 2130771983;
    public static final int border_width = 2130771981;
    public static final int buttonStyleSmall = 2130772090;
    public static final int buyButtonAppearance = 2130772145;
    public static final int buyButtonHeight = 2130772142;
    public static final int buyButtonText = 2130772144;
    public static final int buyButtonWidth = 2130772143;
    /**
     * The five camera constants are consecutive, 2130772012 to 2130772016, in line order. mapType
     * at 2130772011 comes just before them and liteMode at 2130772017 just after.
     */
    public static final int cameraBearing = 2130772012;
    public static final int cameraTargetLat = 2130772013;
    public static final int cameraTargetLng = 2130772014;
    public static final int cameraTilt = 2130772015;
    public static final int cameraZoom = 2130772016;
    public static final int circleCrop = 2130772010;
    public static final int click_remove_id = 2130772006;
    /**
     * Underscored names cluster low in value. collapsed_height at 2130771990 starts an unbroken
     * run of eighteen such names that ends with use_default_controller at 2130772007.
     * background_color, is_bordered, border_width, border_color and is_shadowed lie between
     * 2130771979 and 2130771984, with radius at 2130771982 among them.
     */
    public static final int collapsed_height = 2130771990;
    public static final int cropImageStyle = 2130771970;
    public static final int customNavigationLayout = 2130772053;
    public static final int displayOptions = 2130772047;
    public static final int divider = 2130771971;
    public static final int dividerVertical = 2130772121;
    public static final int drag_enabled = 2130772000;
    public static final int drag_handle_id = 2130772004;
    public static final int drag_scroll_start = 2130771991;
    public static final int drag_start_mode = 2130772003;
    public static final int dropDownHintAppearance = 2130772137;
    public static final int dropDownListViewStyle = 2130772125;
    public static final int drop_animation_duration = 2130771999;
    public static final int dropdownListPreferredItemHeight = 2130772127;
    public static final int environment = 2130772139;
    public static final int expandActivityOverflowButtonDrawable = 2130772060;
    public static final int fling_handle_id = 2130772005;
    public static final int float_alpha = 2130771996;
    public static final int float_background_color = 2130771993;
    public static final int fragmentMode = 2130772141;
    public static final int fragmentStyle = 2130772140;
    public static final int headerBackground = 2130772064;
    public static final int height = 2130771972;
    public static final int highlightColor = 2130771985;
    public static final int homeAsUpIndicator = 2130772124;
    public static final int homeLayout = 2130772054;
    public static final int horizontalDivider = 2130772062;
    public static final int icon = 2130772050;
    public static final int iconifiedByDefault = 2130772069;
    /**
     * imageAspectRatio (2130772009) is one above imageAspectRatioAdjust (2130772008), the reverse
     * of their line order.
     */
    public static final int imageAspectRatio = 2130772009;
    public static final int imageAspectRatioAdjust = 2130772008;
    public static final int indeterminateProgressStyle = 2130772056;
    public static final int initialActivityCount = 2130772059;
    public static final int is_bordered = 2130771980;
    public static final int is_shadowed = 2130771984;
    public static final int itemBackground = 2130772065;
    public static final int itemIconDisabledAlpha = 2130772067;
    public static final int itemPadding = 2130772058;
    public static final int itemTextAppearance = 2130772061;
    public static final int listPopupWindowStyle = 2130772134;
    public static final int listPreferredItemHeightSmall = 2130772115;
    public static final int listPreferredItemPaddingLeft = 2130772116;
    public static final int listPreferredItemPaddingRight = 2130772117;
    public static final int liteMode = 2130772017;
    public static final int logo = 2130772051;
    public static final int mapType = 2130772011;
    /**
     * The seven maskedWallet constants hold the top values, 2130772146 through 2130772152, from
     * the text appearance up to the logo image type. The four buyButton constants at 2130772142
     * through 2130772145 sit just below them.
     */
    public static final int maskedWalletDetailsBackground = 2130772148;
    public static final int maskedWalletDetailsButtonBackground = 2130772150;
    public static final int maskedWalletDetailsButtonTextAppearance = 2130772149;
    public static final int maskedWalletDetailsHeaderTextAppearance = 2130772147;
    public static final int maskedWalletDetailsLogoImageType = 2130772152;
    public static final int maskedWalletDetailsLogoTextColor = 2130772151;
    public static final int maskedWalletDetailsTextAppearance = 2130772146;
    public static final int max_drag_scroll_speed = 2130771992;
    public static final int navigationMode = 2130772046;
    public static final int paddingLeftRight = 2130771978;
    public static final int popupMenuStyle = 2130772126;
    public static final int preserveIconSpacing = 2130772068;
    public static final int progressBarPadding = 2130772057;
    public static final int progressBarStyle = 2130772055;
    /**
     * The nineteen ptr constants fill 2130772027 through 2130772045 without a gap, from
     * ptrRefreshableViewBackground at the lowest to ptrDrawableBottom at the highest.
     * ptrDrawableTop and ptrDrawableBottom (2130772044, 2130772045) sit apart from ptrDrawable,
     * Start and End (2130772033 to 2130772035).
     */
    public static final int ptrAdapterViewBackground = 2130772043;
    public static final int ptrAnimationStyle = 2130772039;
    public static final int ptrDrawable = 2130772033;
    public static final int ptrDrawableBottom = 2130772045;
    public static final int ptrDrawableEnd = 2130772035;
    public static final int ptrDrawableStart = 2130772034;
    public static final int ptrDrawableTop = 2130772044;
    public static final int ptrHeaderBackground = 2130772028;
    public static final int ptrHeaderSubTextColor = 2130772030;
    public static final int ptrHeaderTextAppearance = 2130772037;
    public static final int ptrHeaderTextColor = 2130772029;
    public static final int ptrListViewExtrasEnabled = 2130772041;
    public static final int ptrMode = 2130772031;
    public static final int ptrOverScroll = 2130772036;
    public static final int ptrRefreshableViewBackground = 2130772027;
    public static final int ptrRotateDrawableWhilePulling = 2130772042;
    public static final int ptrScrollingWhileRefreshingEnabled = 2130772040;
    public static final int ptrShowIndicator = 2130772032;
    public static final int ptrSubHeaderTextAppearance = 2130772038;
    public static final int queryHint = 2130772070;
    public static final int radius = 2130771982;
    public static final int remove_animation_duration = 2130771998;
    public static final int remove_enabled = 2130772002;
    public static final int remove_mode = 2130771994;
    /**
     * From searchAutoCompleteTextView at 2130772101 through searchResultListItemHeight at
     * 2130772112 the values are consecutive, and textColorSearchUrl at 2130772111 falls among
     * them. The eight searchView constants take 2130772103 to 2130772110.
     */
    public static final int searchAutoCompleteTextView = 2130772101;
    public static final int searchDropdownBackground = 2130772102;
    public static final int searchResultListItemHeight = 2130772112;
    public static final int searchViewCloseIcon = 2130772103;
    public static final int searchViewEditQuery = 2130772107;
    public static final int searchViewEditQueryBackground = 2130772108;
    public static final int searchViewGoIcon = 2130772104;
    public static final int searchViewSearchIcon = 2130772105;
    public static final int searchViewTextField = 2130772109;
    public static final int searchViewTextFieldRight = 2130772110;
    public static final int searchViewVoiceIcon = 2130772106;
    public static final int selectableItemBackground = 2130772091;
    public static final int showCircle = 2130771987;
    public static final int showHandles = 2130771988;
    public static final int showThirds = 2130771986;
    public static final int slide_shuffle_speed = 2130771997;
    public static final int sort_enabled = 2130772001;
    public static final int spinnerDropDownItemStyle = 2130772100;
    public static final int spinnerItemStyle = 2130772099;
    public static final int subtitle = 2130772049;
    public static final int subtitleTextStyle = 2130771973;
    /**
     * The two popup-menu text appearances, textAppearanceSmall and the three textColorPrimary
     * constants are consecutive, at 2130772093 to 2130772098. The search result and list item text
     * appearances lie elsewhere, at 2130772113, 2130772114 and 2130772118.
     */
    public static final int textAppearanceLargePopupMenu = 2130772093;
    public static final int textAppearanceListItemSmall = 2130772118;
    public static final int textAppearanceSearchResultSubtitle = 2130772114;
    public static final int textAppearanceSearchResultTitle = 2130772113;
    public static final int textAppearanceSmall = 2130772095;
    public static final int textAppearanceSmallPopupMenu = 2130772094;
    public static final int textColorPrimary = 2130772096;
    public static final int textColorPrimaryDisableOnly = 2130772097;
    public static final int textColorPrimaryInverse = 2130772098;
    public static final int textColorSearchUrl = 2130772111;
    public static final int title = 2130772048;
    public static final int titleTextStyle = 2130771974;
    public static final int track_drag_sort = 2130771995;
    /**
     * The ui constants run 2130772018 to 2130772023 in line order, except uiMapToolbar. Its value,
     * 2130772026, comes after useViewLifecycle and zOrderOnTop (2130772024, 2130772025).
     */
    public static final int uiCompass = 2130772018;
    public static final int uiMapToolbar = 2130772026;
    public static final int uiRotateGestures = 2130772019;
    public static final int uiScrollGestures = 2130772020;
    public static final int uiTiltGestures = 2130772021;
    public static final int uiZoomControls = 2130772022;
    public static final int uiZoomGestures = 2130772023;
    public static final int useViewLifecycle = 2130772024;
    public static final int use_default_controller = 2130772007;
    public static final int verticalDivider = 2130772063;
    /**
     * The window constants are scattered: windowTransitionStyle is 2130771989 and
     * windowAnimationStyle is 2130772066. windowNoTitle, windowActionBar, windowActionBarOverlay,
     * windowActionModeOverlay and windowSplitActionBar are consecutive at 2130772129 to
     * 2130772133.
     */
    public static final int windowActionBar = 2130772130;
    public static final int windowActionBarOverlay = 2130772131;
    public static final int windowActionModeOverlay = 2130772132;
    public static final int windowAnimationStyle = 2130772066;
    public static final int windowContentOverlay = 2130772092;
    public static final int windowMinWidthMajor = 2130772119;
    public static final int windowMinWidthMinor = 2130772120;
    public static final int windowNoTitle = 2130772129;
    public static final int windowSplitActionBar = 2130772133;
    public static final int windowTransitionStyle = 2130771989;
    public static final int zOrderOnTop = 2130772025;
}
