/*
 * String constants that name actions. Each value equals its constant name without the ACTION_
 * prefix, so a value can be matched against plain strings.
 */
package com.rensario.encchat.ui.screen;

public class PasswordActions {
   public static final String ACTION_ADD_ACCOUNT = "ADD_ACCOUNT";
   public static final String ACTION_CHANGE_PASSWORD = "CHANGE_PASSWORD";
   public static final String ACTION_CONFIRM_PASSWORD = "CONFIRM_PASSWORD";
   public static final String ACTION_NEW_PASSWORD = "NEW_PASSWORD";
   public static final String ACTION_REMOVE_PASSWORD = "REMOVE_PASSWORD";
   public static final String ACTION_SCREEN_LOCK = "SCREEN_LOCK";
   public static final String ACTION_SHARE_TEXT = "SHARE_TEXT";
   public static final String ACTION_SIP_CALL = "SIP_CALL";
}
