/*
 * Reads and writes plain text on the system clipboard. Below API 11 it uses the legacy
 * android.text clipboard manager, and from API 11 on it uses the android.content one. Both methods
 * log each step under the same tag.
 */
package com.rensario.encchat.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

public class ClipboardUtil {

	/**
	 * Get the text from the clipboard manager.
	 * @param context The interface to the global Context information
	 * @return CharSequence object
	 */
	@SuppressLint("ServiceCast")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static CharSequence getClipboardText(Context context) {
		// Stays empty when the clipboard has no primary clip, so callers get "" rather than null
		// in that case.
		String ans = "";
		
		int sdkVersion = Build.VERSION.SDK_INT;
		AppLogger.logInfo("CustomClipboard", "getClipboardText:sdk:" + sdkVersion);
		if (sdkVersion < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			AppLogger.logInfo("CustomClipboard", "getClipboardText:clipboard1:" + clipboard);
			ans = clipboard.getText().toString();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			AppLogger.logInfo("CustomClipboard", "getClipboardText:clipboard2:" + clipboard);
			ClipData data = clipboard.getPrimaryClip();
			if(data != null) {
				// Only the first item is read; any further items in the clip are ignored.
				ClipData.Item item = data.getItemAt(0);
				// coerceToText turns a non-text item, such as a URI or an intent, into text as
				// well.
				ans = item.coerceToText(context).toString();
			}
		}
		AppLogger.logInfo("CustomClipboard", "getClipboardText:length:" + ans.length());
		return ans;
	}

	/**
	 * Set the text on the clipboard manager.
	 * @param context The context interface
	 * @param theText The text to set the clipboard with
	 */
	@SuppressLint("ServiceCast")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setClipboardText(Context context, String theText) {
		AppLogger.logInfo("CustomClipboard", "setClipboardText");
		
		int sdkVersion = Build.VERSION.SDK_INT;
		AppLogger.logInfo("CustomClipboard", "setClipboardText:sdk:" + sdkVersion);
		
		// Running on pre-Honeycomb
		if (sdkVersion < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			AppLogger.logInfo("CustomClipboard", "setClipboardText:clipboard1:" + clipboard);
			clipboard.setText(theText);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			AppLogger.logInfo("CustomClipboard", "setClipboardText:clipboard2:" + clipboard);
			// The clip gets an empty label and is marked as plain text, and setting it replaces
			// whatever clip was there before.
			ClipData clipData = ClipData.newPlainText("", theText);
			clipboard.setPrimaryClip(clipData);
		}
	}
}
