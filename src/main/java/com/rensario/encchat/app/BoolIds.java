/*
 * Names six int constants holding the distinct values 2131361792 to 2131361797. Lines follow name
 * order, not value order, so abs__action_bar_expanded_action_views_exclusive has the lowest value
 * though it is listed second.
 */
package com.rensario.encchat.app;

public final class BoolIds {
	public static final int abs__action_bar_embed_tabs = 2131361793;
    public static final int abs__action_bar_expanded_action_views_exclusive = 2131361792;
    public static final int abs__config_actionMenuItemAllCaps = 2131361796;
    public static final int abs__config_allowActionMenuItemTextWithIcon = 2131361794;
    public static final int abs__config_showMenuShortcutsWhenKeyboardPresent = 2131361797;
    public static final int abs__split_action_bar_is_narrow = 2131361795;
}
