/*
 * Shared codec that turns text into Base64 of its UTF-8 bytes and back, with one lazily created
 * instance bound to the application context.
 */
package com.rensario.encchat.codec;

import android.content.Context;
import android.util.Base64;

import com.rensario.encchat.util.AppLogger;

import java.io.UnsupportedEncodingException;

public class MessageCodec {
	private static MessageCodec instance = null;
	private Context context;
	private final String tag = "MessageProcessor";

		// constructor
	public MessageCodec(Context context){
		this.context = context;
	}

		// instance creator (Singleton)
	public static MessageCodec getInstance(Context context){
		// The lock is taken only while no instance exists, and the application context is kept
		// rather than the caller's context.
		if(instance == null) {
			synchronized (MessageCodec.class)
	    	{
				if (instance == null)
				{
					instance = new MessageCodec(context.getApplicationContext());
				}
	    	}
		}
		return instance;
	}

	public String encode(String msg){
		// For example, "hi" becomes "aGk=". On failure the input comes back unchanged, so callers
		// cannot tell encoded text from raw text.
		try{
			msg = Base64.encodeToString(msg.getBytes("UTF-8"), Base64.NO_WRAP);
		}catch(UnsupportedEncodingException e){
			AppLogger.logException(tag, e);
		}
		return msg;
	}

	public String decode(String msg){

		try {
			msg = new String(Base64.decode(msg, Base64.NO_WRAP), "UTF-8");
		} catch(Exception e){
			AppLogger.logException(tag, e);
		}
		return msg;
	}
}
