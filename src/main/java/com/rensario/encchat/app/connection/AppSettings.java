/*
 * A process-wide singleton that holds the session id, token, user name and nickname in memory,
 * next to static connection timings in milliseconds and preference keys whose values come from
 * AppConfig. Nothing here persists these values, so callers must set them before reading them
 * back.
 */
package com.rensario.encchat.app.connection;

import com.rensario.encchat.app.AppConfig;

public class AppSettings {
	
	public static final int MAX_ATTEMPTS = 5;
	/**
	 * 30L * 1000L is 30,000 ms, or 30 seconds; the long literals keep the product in long
	 * arithmetic.
	 */
	public static final long CONNECT_TIMEOUT = 30L * 1000L;
	public static final long READ_TIMEOUT = 30L * 1000L;	
	public static final long PING_INTERVAL = 10L * 1000L;
	public static final long RETRY_INTERVAL = 10L * 1000L;
	/**
	 * A mutable static flag that starts false; it is not stored per instance.
	 */
	public static boolean enabled = false;
	
	public static final String KEY_SESSION = AppConfig.HOLDER_VALUE_D;
	public static final String KEY_TOKEN = AppConfig.HOLDER_VALUE_A;
	public static final String KEY_USER = AppConfig.HOLDER_VALUE_B;
	public static final String KEY_NICKNAME = AppConfig.KRYPTO_USER_AGENT;

	private static AppSettings instance;
	private String sessionId;
	private String token;
	private String userName;
	private String nickname;
	
	private AppSettings() {
		
	}
	
	/**
	 * The second null check inside the lock means that when two threads both see null, only the
	 * first to enter creates the instance and the other returns it.
	 */
	public static AppSettings getInstance() {
		if(instance==null)
		{
			synchronized(AppSettings.class){
				if(instance==null)
				{
					instance = new AppSettings();
					return instance;
				}
			}
		}
		return instance;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getSessionId() {
		return sessionId;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	/**
	 * Builds the full address by appending AppConfig.HOLDER_VALUE_E to the stored user name; if no
	 * user name has been set, the result starts with "null".
	 */
	public String getJid() {
		return userName + AppConfig.HOLDER_VALUE_E;
	}
	
	public String getNickname() {
		return nickname;
	}
}
