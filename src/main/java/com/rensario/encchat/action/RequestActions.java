/*
 * Defines string constants for menu requests and user actions. Each value is the constant's own
 * name after the prefix "Action.", which keeps all values distinct and ties each name to its
 * string. Code that compares against one of these strings matches only that exact value, so
 * changing a value changes what it matches.
 */
package com.rensario.encchat.action;

public class RequestActions {
    // request
    public static final String REQUEST_MENU_CONTACTS = "Action.REQUEST_MENU_CONTACTS";
    public static final String REQUEST_MENU_CHAT = "Action.REQUEST_MENU_CHAT";
    public static final String REQUEST_MENU_EMAILS = "Action.REQUEST_MENU_EMAILS";
    public static final String REQUEST_MENU_PROFILE = "Action.REQUEST_MENU_PROFILE";
    public static final String REQUEST_MENU_NOTIFICATION = "Action.REQUEST_MENU_NOTIFICATION";
    public static final String REQUEST_MENU_SETTINGS =  "Action.REQUEST_MENU_SETTINGS";

    /**
     * This request lacks the MENU_ part of the names above it.
     */
    public static final String REQUEST_TO_NOTICE = "Action.REQUEST_TO_NOTICE";

    // actions
    public static final String ACTION_CONTACTS_ADD = "Action.ACTION_CONTACTS_ADD";
    public static final String ACTION_CONTACTS_EDIT = "Action.ACTION_CONTACTS_EDIT";
    public static final String ACTION_CONTACTS_REFRESH = "Action.ACTION_CONTACTS_REFRESH";
    public static final String ACTION_CONTACTS_REQUEST = "Action.ACTION_CONTACTS_REQUEST";
    public static final String ACTION_CONTACTS_REQUEST_SYNC_CONTACTS = "Action.ACTION_CONTACTS_REQUEST_SYNC_CONTACTS";

    /**
     * This name uses the singular CONTACT, unlike the ACTION_CONTACTS_ group above.
     */
    public static final String ACTION_CONTACT_APPROVAL = "Action.ACTION_CONTACT_APPROVAL";

    public static final String ACTION_PROFILE_MODIFY = "Action.ACTION_PROFILE_MODIFY";
    public static final String ACTION_PROFILE_REGISTER = "Action.ACTION_PROFILE_REGISTER";
    public static final String ACTION_PROFILE_VERIFICATION_PHONE = "Action.ACTION_PROFILE_VERIFICATION_PHONE";

    public static final String ACTION_VERIFICATION_NEXT = "Action.ACTION_VERIFICATION_NEXT";

    /**
     * This name begins with ACTION_REQUEST_ and sits with the actions.
     */
    public static final String ACTION_REQUEST_TO_BACK = "Action.ACTION_REQUEST_TO_BACK";
}
