/*
 * Recolors ActionBarSherlock menu item titles by wrapping the text in a SpannableString with one
 * ForegroundColorSpan over its full length. The resourceId argument is passed straight to
 * ForegroundColorSpan, so it is used as the color value itself and is not looked up.
 */
package com.rensario.encchat.utils;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class TextColorUtils {
    /**
     * Recolors the item's existing title; a null item is ignored.
     */
    public static void applyColor(int resourceId, com.actionbarsherlock.view.MenuItem textView) {
        if (textView != null) {
            SpannableString text = new SpannableString(textView.getTitle());
            text.setSpan(new ForegroundColorSpan(resourceId), 0, text.length(), 0);
            textView.setTitle(text);
        }
    }

    /**
     * Replaces the title with the given message in color; nothing changes if the item or the
     * message is null.
     */
    public static void applyColorToText(int resourceId, String message, com.actionbarsherlock.view.MenuItem textView) {
        if (textView != null && message != null) {
            SpannableString text = new SpannableString(message);
            text.setSpan(new ForegroundColorSpan(resourceId), 0, text.length(), 0);
            textView.setTitle(text);
        }
    }
}
