/*
 * Supplies the XMPP login token. Test mode returns a fixed string, and production loads the saved
 * account-status token once into a static field. Other builds generate a random token, send it in
 * a message to "-999", and cache it for a limited time once the matching stored message is found.
 * All caches are static and shared by every instance until resetCache.
 */
package com.rensario.encchat.util;

import android.content.Context;

import com.rensario.encchat.app.AppConfig;

import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MessageSender;

import enc.dallas.krypto.activation.AccountStatus;

import org.jivesoftware.smack.XMPPConnection;

import java.security.SecureRandom;

public class XmppTokenProvider {
	private static String cachedToken = null;
	private static long tokenExpiry = 0;
	private static String staticToken = null;
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
	
	private final int maxRetries = 5;
	private final long retryDelay = 500L;
	
	private Context context = null;
	
	public XmppTokenProvider(Context theContext)
	{
		this.context = theContext;
	}
	
	/**
	 * Returns null for a null or empty token, or when the sent message cannot be confirmed.
	 */
	private String requestToken(String theToken) {
		String token = null;
		if (theToken != null && theToken.length() > 0) {
			token = theToken.toUpperCase();

			ChatMessage chatMessage = new ChatMessage();
			// The token is wrapped in a chat message and sent to "-999"; the stanza id of that
			// send is what verifyToken looks for.
			chatMessage.setUnformatted(99, token, null);
			String jsonStr = chatMessage.getJson();

			MessageSender messageSender = new MessageSender(context, "-999", jsonStr);
			messageSender.send();
			String dbid = messageSender.getStanzaId();
			
			AppLogger.logInfo("RequestTokenXmpp", "requestToken:" + dbid);
			
			boolean isValid = verifyToken(dbid);// wait for the message response...
			if(!isValid)
			{
				token = null;
			}
		}
		
		return token;
	}
	
	public static void resetCache() {
		cachedToken = null;
		staticToken = null;
	}
	
	/**
	 * Waits 100 ms, then up to five times asks DbFacade to delete the message with that stanza id,
	 * sleeping 500 ms after each miss. A positive result means success, so the wait lasts at most
	 * about 2.6 seconds plus the calls themselves.
	 */
	private boolean verifyToken(String dbid)
	{
		boolean successful = false;
		
		try {
	        Thread.sleep(100L);
	      }
	      catch (Exception ex) {
	      }
		
		for (int i = 0; i < maxRetries; ++i) {
			int id = DbFacade.deleteMessage(context, "-999", dbid);
			
			if(id > 0)
			{
				successful = true;
				break;
			}
			
			try {
		        Thread.sleep(retryDelay);
		      }
		      catch (Exception ex) {
		      }
		}
		return successful;
	}

	private static String generateToken() {
		byte[] bytes = new byte[16];
		TOKEN_RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xFF keeps negative bytes as two digits, e.g. -1 becomes FF; 16 bytes
			// give 32 hex characters.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public String getToken() {
		if(AppConfig.IS_TEST_MODE) {
			return "testtest";
		}
		
		if (AppConfig.IS_PRODUCTION) {
			AppLogger.logInfo("RequestTokenXmpp", "getToken:" + (staticToken != null));
			if (staticToken == null)
			{
				AccountStatus accountStatus = AccountStatus.loadFromPreferences(context);
				if(accountStatus != null)
				{
					staticToken = accountStatus.getToken();
				}
			}
			return staticToken;
		}

		if ((cachedToken == null) || (tokenExpiry < System.currentTimeMillis())) {
			cachedToken = generateToken();
			AppLogger.logInfo("RequestTokenXmpp", "getToken:token:" + cachedToken.length());
			cachedToken = requestToken(cachedToken);
			
			// A failed request leaves cachedToken null and tokenExpiry unchanged, so the next call
			// tries again.
			if(cachedToken != null)
			{
				// valid for 12 minutes
				tokenExpiry = System.currentTimeMillis() + 720000L;
			}
		}
		AppLogger.logInfo("RequestTokenXmpp", "getToken:token_static:" + (cachedToken != null));
		return cachedToken;
	}
	
	public String getActivationToken(XMPPConnection connection)
	{
		AccountStatus accountStatus = AccountStatus.loadFromPreferences(context);
		String activationToken = null;
		if(accountStatus != null)
		{
			activationToken = accountStatus.getToken();
		}
		return activationToken;
	}
}
