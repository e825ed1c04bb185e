/*
 * Process-wide mutable static values that other classes read and assign directly;
 * AppUtils.logDebug checks loggingEnabled before writing any log line.
 */
package com.rensario.encchat.app;

import java.io.File;

import com.rensario.encchat.adapters.ConversationListAdapter;

/**
 * Class holds application-wide settings that can be accessed from any activity.
 * 
 */
public class AppSettings {

	
	public static long currentTime;
	public static long startTime;
	public static boolean loggingEnabled=true; 
	public static boolean debugMode=false; 
	public static String currentUser=null;
	public static String notePadProvider="com.rensario.sms.scenc.notepad.provider.NotePad";
	public static int pendingCount=0; 
	public static int errorCount=0; 
	public static boolean notificationsEnabled=true;
	public static boolean encryptionRequired=false;
	public static boolean offlineMode=false;
	public static File tempDirectory=null;

	/**
	 * Holds a list adapter instance; it stays null until other code assigns it.
	 */
	public static ConversationListAdapter currentAccount = null;

}
