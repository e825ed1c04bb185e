/*
 * Stores app settings in the default SharedPreferences file. Each setter writes one key and
 * commits at once, and each getter reads that key with its own default. A single shared instance
 * is created by getInstance(Context) from the application context; getInstance() with no argument
 * only returns it, and throws if it was never created. Reads go through pref, and writes go
 * through one editor kept for the instance's lifetime.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rensario.encchat.util.AppLogger;

import java.util.Locale;

public class SettingsPreference {

	SharedPreferences pref;
	/**
	 * One editor is taken in the constructor and reused by every setter. Each commit applies only
	 * the change just made, because earlier changes were already committed.
	 */
	SharedPreferences.Editor editor;
	private final String languageKey = "currentLanguage";
	private static SettingsPreference instance = null;

	/**
	 * An instance built directly is separate from the shared one, but it reads and writes the same
	 * default preference file.
	 */
	public SettingsPreference(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
	}

	/**
	 * Throws until getInstance(Context) has run once in this process.
	 */
	public static SettingsPreference getInstance() {
		if (instance == null) {
			throw new IllegalStateException("You have to call getInstance with context to init preference first!");
		}

		return instance;
	}

	/**
	 * The null check is repeated inside the lock so that two threads arriving together create only
	 * one instance. Later calls ignore the context they pass.
	 */
	public static SettingsPreference getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingsPreference.class) {
				if (instance == null) {
					// The instance keeps the application context rather than the caller's, so it
					// never holds an Activity.
					instance = new SettingsPreference(context.getApplicationContext());
				}
			}

		}
		return instance;
	}

	public void setJuzChatRingtone(String r) {
		// commit writes synchronously and returns whether it succeeded; every setter here ignores
		// that result.
		editor.putString("JuzChatRingtone", r).commit();
	}

	public void setPreviewNoti(boolean b) {
		editor.putBoolean("previewNoti", b).commit();
	}

	public void clearAll() {
		// clear removes every key in the file, including any this class never wrote. After the
		// commit, each getter returns its default.
		editor = editor.clear();
		editor.commit();
	}

	public void setMucRingtone(String r) {
		editor.putString("JuzChatRingtoneMUC", r).commit();
	}

	public void setMucNotiDefault(boolean d) {
		editor.putBoolean("MUCNotiDefault", d).commit();
	}

	public void setLanguage(String language) {
		editor.putString(languageKey, language).commit();
	}

	public void setMucNotiVibrate(boolean d) {
		editor.putBoolean("MUCNotiVibrate", d).commit();
	}

	/**
	 * Returns true when the key was never set, and logs every read.
	 */
	public boolean isNormalNotiDefault() {
		boolean result = pref.getBoolean("normalNotiDefault", true);
		AppLogger.logInfo("SettingsPreference", "isDefaultSound:result:" + result);
		return result;
	}

	/**
	 * Returns null until a ringtone is stored.
	 */
	public String getRingtone() {
		return pref.getString("JuzChatRingtone", null);
	}

	public void setNormalNotiDefault(boolean d) {
		editor.putBoolean("normalNotiDefault", d).commit();
	}

	public String getMucRingtone() {
		return pref.getString("JuzChatRingtoneMUC", null);
	}

	public void setNormalNotiVibrate(boolean d) {
		editor.putBoolean("normalNotiVibrate", d).commit();
	}

	public void setWallpaper(boolean d) {
		editor.putBoolean("wallpaper", d).commit();
	}

	public boolean isNormalNotiVibrate() {
		return pref.getBoolean("normalNotiVibrate", true);
	}

	public void setPasscode(boolean d) {
		editor.putBoolean("passcode", d).commit();
	}

	public boolean isMucNotiDefault() {
		boolean result = pref.getBoolean("MUCNotiDefault", true);
		AppLogger.logInfo("SettingsPreference", "isDefaultSound:result:" + result);
		return result;
	}

	public void setTutorial(boolean d) {
		editor.putBoolean("tutorial", d).commit();
	}

	public boolean isMucNotiVibrate() {
		return pref.getBoolean("MUCNotiVibrate", true);
	}

	public void setStatusBarNotification(boolean d) {
		editor.putBoolean("StatusBarNotification", d).commit();
	}

	public boolean isPreviewNoti() {
		return pref.getBoolean("previewNoti", true);
	}

	public void setNotificationSound(boolean d) {
		editor.putBoolean("NotificationSound", d).commit();
	}

	public boolean isWallpaper() {
		return pref.getBoolean("wallpaper", true);
	}

	public void setStealthMode(boolean d) {
		editor.putBoolean("StealthMode", d).commit();
	}

	public boolean isPasscode() {
		// Defaults to false, while PasscodeLock defaults to true; the two keys are independent.
		return pref.getBoolean("passcode", false);
	}

	public void setRegisterSuccessful(boolean d) {
		editor.putBoolean("RegisterSuccessful", d).commit();
	}

	public boolean isTutorial() {
		return pref.getBoolean("tutorial", false);
	}

	public void setStatusPaymentScreen(boolean d) {
		editor.putBoolean("StatusPaymentScreen", d).commit();
	}

	public boolean isStatusBarNotification() {
		return pref.getBoolean("StatusBarNotification", true);
	}

	public void setPasscodeLock(boolean d) {
		editor.putBoolean("PasscodeLock", d).commit();
	}

	public boolean isNotificationSound() {
		return pref.getBoolean("NotificationSound", true);
	}

	public void setConnectedIcon(boolean d) {
		editor.putBoolean("ConnectedIcon", d).commit();
	}

	public boolean isStealthMode() {
		return pref.getBoolean("StealthMode", false);
	}

	public boolean isRegisterSuccessful() {
		boolean def = pref.getBoolean("RegisterSuccessful", false);
		return def;
	}

	public boolean isStatusPaymentScreen() {
		boolean def = pref.getBoolean("StatusPaymentScreen", false);
		return def;
	}

	public boolean isPasscodeLock() {
		return pref.getBoolean("PasscodeLock", true);
	}

	public boolean isConnectedIcon() {
		return pref.getBoolean("ConnectedIcon", true);
	}

	public String getLanguage() {
		String def = "English";
		Locale current = Locale.getDefault();
		// If the device language's display name is "Bahasa Indonesia", in any letter case, the
		// default becomes "Indonesia"; otherwise it is "English". A value stored by setLanguage
		// always overrides either default.
		if (current.getDisplayLanguage().equalsIgnoreCase("Bahasa Indonesia"))
			def = "Indonesia";
		def = pref.getString(languageKey, def);
		return def;
	}

}
