/*
 * Defines string keys for events, one public constant per event, named by area: signup and contact
 * sync, friend requests, SIP login and calls, email setup and compose, login and launch time,
 * notes, GCM tokens, group chats, encryption failures, backup and restore, profile changes, screen
 * opens, SMS and messages. The class holds no state and has no methods, so callers read the
 * constants directly.
 */
package com.rensario.encchat.app;

/**
 * Every field is static final and set from a string literal, so each is a compile-time constant
 * that Java copies into every class that reads it; a changed value reaches those classes only when
 * they are recompiled too.
 */
public class AnalyticsEvents {
/**
 * Apart from the cases noted below, each value is the same text as its constant's name.
 */
public static	final String SIGNUP	="SIGNUP";
public static	final String SYNC_CONTACT	="SYNC_CONTACT";
public static	final String FRIEND_REQUEST_SEND	="FRIEND_REQUEST_SEND";
public static	final String FRIEND_REQUEST_APPROVE	="FRIEND_REQUEST_APPROVE";
public static	final String FRIEND_REQUEST_RESEND	="FRIEND_REQUEST_RESEND";
public static	final String FRIEND_REQUEST_DENY	="FRIEND_REQUEST_DENY";
public static	final String FRIEND_REQUEST_DELETE_PENDING	="FRIEND_REQUEST_DELETE_PENDING";
public static	final String FRIEND_REQUEST_SMS	="FRIEND_REQUEST_SMS";
public static	final String FRIEND_REQUEST_GET_FRIEND_REQUEST	="FRIEND_REQUEST_GET_FRIEND_REQUEST";
public static	final String SIP_LOGIN	="SIP_LOGIN";
public static	final String SIP_CALL	="SIP_CALL";
public static	final String EMAIL_SETUP_EXCHANGE_SUCCESS	="EMAIL_SETUP_EXCHANGE_SUCCESS";
public static	final String EMAIL_SETUP_EXCHANGE_FAIL	="EMAIL_SETUP_EXCHANGE_FAIL";
public static	final String EMAIL_SETUP_PUBLIC_MAIL_SUCCESS	="EMAIL_SETUP_PUBLIC_MAIL_SUCCESS";
public static	final String EMAIL_SETUP_PUBLIC_MAIL_FAIL	="EMAIL_SETUP_PUBLIC_MAIL_FAIL";
public static	final String EMAIL_SETUP_OTHER_MAIL_SUCCESS	="EMAIL_SETUP_OTHER_MAIL_SUCCESS";
public static	final String EMAIL_SETUP_OTHER_MAIL_FAIL	="EMAIL_SETUP_OTHER_MAIL_FAIL";
public static	final String EMAIL_COMPOSE_ATTACH	="EMAIL_COMPOSE_ATTACH";
public static	final String EMAIL_COMPOSE_SAVE_SUCCESS	="EMAIL_COMPOSE_SAVE_SUCCESS";
public static	final String EMAIL_COMPOSE_SAVE_FAIL	="EMAIL_COMPOSE_SAVE_FAIL";
public static	final String EMAIL_COMPOSE_SEND_SUCCESS	="EMAIL_COMPOSE_SEND_SUCCESS";
public static	final String EMAIL_COMPOSE_SEND_FAIL	="EMAIL_COMPOSE_SEND_FAIL";
public static	final String LOGIN	="LOGIN";
/**
 * The value is spelled differently from the constant's name. Any key compared or stored elsewhere
 * is this string, so callers should use the constant rather than its name written as text.
 */
public static	final String TIME_TO_LAUNCH	="TIME_TO_LAUCH";
public static	final String NOTES_CREATE_SAVED_SUCCESS	="NOTES_CREATE_SAVED_SUCCESS";
public static	final String NOTES_CREATE_CANCEL	="NOTES_CREATE_CANCEL";
public static	final String NOTES_ENCRYPTED	="NOTES_ENCRYPTED";
public static	final String NOTES_DECRYPTED	="NOTES_DECRYPTED";
public static	final String GCM_TOKEN_REGISTERED	="GCM_TOKEN_REGISTERED";
public static	final String GCM_TOKEN_UPLOADED	="GCM_TOKEN_UPLOADED";
public static	final String GCM_REGISTER	="GCM_REGISTER";
public static	final String MUC_CREATE	="MUC_CREATE";
public static	final String MUC_ADD	="MUC_ADD";
public static	final String MUC_KICK	="MUC_KICK";
public static	final String MUC_CHANGE_NAME	="MUC_CHANGE_NAME";
public static	final String MUC_CHANGE_PHOTO	="MUC_CHANGE_PHOTO";
public static	final String MUC_LEAVE	="MUC_LEAVE";
public static	final String SINGLE_ENCRYPT_FAILED	="SINGLE_ENCRYPT_FAILED";
public static	final String SINGLE_DECRYPT_FAILED	="SINGLE_DECRYPT_FAILED";
public static	final String BACKUP_CREATE_DATA_FAILED	="BACKUP_CREATE_DATA_FAILED";
public static	final String BACKUP_UPLOAD_FAILED	="BACKUP_UPLOAD_FAILED";
/**
 * This value ends in a space and the next one begins with a space, so an exact comparison against
 * the name without spaces does not match.
 */
public static	final String RESTORE_DOWNLOAD_FAILED	="RESTORE_DOWNLOAD_FAILED ";
public static	final String RESTORE_GET_INFO_FAILED	=" RESTORE_GET_INFO_FAILED";
public static	final String PROFILE_CHANGE_PHOTO	="PROFILE_CHANGE_PHOTO";
public static	final String PROFILE_CHANGE_NAME	="PROFILE_CHANGE_NAME";
public static	final String PROFILE_CHANGE_STATUS	="PROFILE_CHANGE_STATUS";
public static	final String CHAT_VIEW_OPEN	="CHAT_VIEW_OPEN";
public static	final String EMAIL_OPEN	="EMAIL_OPEN";
public static	final String NOTES_OPEN	="NOTES_OPEN";
public static	final String SIP_OPEN	="SIP_OPEN";
public static	final String SMS_SEND	="SMS_SEND";
public static	final String SMS_RECEIVE	="SMS_RECEIVE";

public static	final String MSG_SEND	="MSG_SEND";
public static	final String MSG_RECEIVED	="MSG_RECEIVED";
public static	final String MASKINGID	="MASKINGID";


	
}
