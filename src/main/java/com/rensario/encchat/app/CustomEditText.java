/*
 * EditText that takes over the paste context-menu action and leaves every other action to the
 * superclass. On paste it reads the clipboard and replaces emoticons using emoticonMap. The result
 * is round-tripped through Html.toHtml, stripHtmlWrapper and ChatContext.toSpannable. The pasted
 * spannable replaces the current selection, the whole field goes through the same HTML round trip,
 * and the cursor is placed after the pasted text.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ClipboardUtil;
import com.rensario.encchat.emoji.ChatContext;

import java.util.HashMap;

public class CustomEditText extends  EditText {
	private String TAG="CustomEditText";
	ChatContext emoticonHelper;
	/**
	 * Passed to replaceEmoticons on every paste; it is public so the owner can fill it.
	 */
	public HashMap<String,String>emoticonMap= new HashMap<String, String>();
	/**
	 * Kept from the constructor for clipboard access and for building ChatContext.
	 */
	Context context;

	public CustomEditText(Context context) {
		super(context);
		this.context=context;
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}


	private String convertCharSequence(CharSequence text) {
		String expanded="";
		
		if (text!=null) {
			try {
				CharSequence clipText= ClipboardUtil.getClipboardText(context);
				emoticonHelper = new ChatContext(context);
				CharSequence cs_emo=emoticonHelper.insertEmoticons(clipText.toString(), emoticonMap);
				AppLogger.logInfo(TAG, "cs_emo:"+cs_emo);
				String strTtextHistory=Html.toHtml((Spanned) cs_emo);
				AppLogger.logInfo(TAG, "strTtextHistory:spanned:"+strTtextHistory);
				strTtextHistory = strTtextHistory.replaceFirst("<p.*?>", "");
				AppLogger.logInfo(TAG, "strTtextHistory:afterReplace:"+strTtextHistory);
				int lastIndex = strTtextHistory.lastIndexOf("</p>");
				AppLogger.logInfo(TAG, "strTtextHistory:lastIndex:"+lastIndex);
				int endPos = lastIndex;
				if (endPos != -1) {
					strTtextHistory = strTtextHistory.substring(0, endPos);

				}
				AppLogger.logInfo(TAG, "strTtextHistory:afterReplace222:"+strTtextHistory);
				Editable spanned=(Editable) emoticonHelper.toSpannable(strTtextHistory);
				AppLogger.logInfo(TAG, "spanned:"+spanned.toString());
			} catch (Exception e) {
				AppLogger.logError(TAG, "convertCS_toString:e:"+e);
			}
		}
		return expanded;
	}
	
	/**
	 * Example: "<p dir=\"ltr\">hi&#65532;</p>\n" becomes "hi". The first opening <p...> tag is
	 * removed (the lazy match stops at the first '>'). Every "&#65532;" is deleted, the text is
	 * cut at the last "</p>", and the result is trimmed. On any exception the input is returned
	 * unchanged, so null comes back as null.
	 */
	public static String stripHtmlWrapper(String strTtextHistory) {
		String expanded="";
		try {
		strTtextHistory = strTtextHistory.replaceFirst("<p.*?>", "");
		
		strTtextHistory = strTtextHistory.replace("&#65532;","");
		int lastIndex = strTtextHistory.lastIndexOf("</p>");
		int endPos = lastIndex;
		if (endPos != -1) {
			strTtextHistory = strTtextHistory.substring(0, endPos);
		}
		expanded=strTtextHistory.trim();
		} catch (Exception e) {
			expanded=strTtextHistory;
		}
		return expanded;
	}


	@Override
	public boolean onTextContextMenuItem(int id) {
		switch (id) {

		// A handled paste returns true after the switch, so the superclass never pastes.
		case android.R.id.paste:
		{
			// A new ChatContext is created for each paste.
			emoticonHelper = new ChatContext(context);

			
			CharSequence clipText= ClipboardUtil.getClipboardText(context);
			
			AppLogger.logInfo(TAG, "emoReplaceData:"+emoticonMap);
			// toHtml wraps the emoticon-replaced clipboard text in a paragraph, which
			// stripHtmlWrapper removes before toSpannable.
			String strTtextHistory=Html.toHtml((Spanned) emoticonHelper.replaceEmoticons(clipText.toString(), emoticonMap));

			AppLogger.logInfo(TAG, "strTextHistory:"+strTtextHistory);
			strTtextHistory=stripHtmlWrapper(strTtextHistory); 
			Editable pasted=(Editable) emoticonHelper.toSpannable(strTtextHistory);
			
			AppLogger.logInfo(TAG, "spanned2:"+pasted);
			
			CharSequence fieldText=getText();
        	 // Min and max order the selection ends, since start can exceed end for a backward
        	 // selection. Example: field "abcdefgh", selection start 7 and end 3, paste "XY":
        	 // before is "abc", after is "h", the result is "abcXYh" and the cursor offset becomes
        	 // 5.
        	 int offset=Math.min(getSelectionStart(), getSelectionEnd());
        	 int end=Math.max(getSelectionStart(), getSelectionEnd());
        	// With null text or no cursor (offset -1), the pasted text is not inserted; the field
        	// is only re-serialized, and offset stays -1 for setSelection below.
        	if (fieldText!=null&& offset!=-1) {
        	CharSequence beforeString = fieldText.subSequence(0,offset);  
        	CharSequence afterString = fieldText.subSequence(end,fieldText.length());

        	fieldText= TextUtils.concat(beforeString, pasted,afterString);
        	offset=offset+pasted.length();
        	}
        	
      	
			AppLogger.logInfo(TAG, "cs:"+fieldText);
			// The combined field, not only the pasted part, is converted to HTML, stripped and
			// rebuilt as a spannable before setText.
			String text=Html.toHtml((Spanned) fieldText);
			AppLogger.logInfo(TAG, "text:"+text);
			text=stripHtmlWrapper(text); 
			AppLogger.logInfo(TAG, "text2:"+text);
			Editable spanned=(Editable) emoticonHelper.toSpannable(text);
			AppLogger.logInfo(TAG, "spanned:"+spanned);
			setText(spanned, TextView.BufferType.SPANNABLE);
			try {
				setSelection(offset);

			} catch (Exception e2) {
				// ignore an invalid selection position
			}
		}

		break;
		default:

			return super.onTextContextMenuItem(id);
		}
		return true;
	}
}
