/*
 * Runnable that logs in to an XMPP server with Smack for an XmppQuickLogin owner, retrying before
 * it reports back. run() goes through three steps in turn. connect() builds the owner's TCP
 * connection only when none exists yet, ensureConnected() reconnects a held connection that has
 * dropped, and login() authenticates and wraps the session in an XmppQuickConnection. All three
 * read and write state on the owner (connection, g_context, quickConnection) rather than on this
 * task. Whether or not login succeeds, run() ends by broadcasting SVC_THREAD_ACTION and calling
 * owner.onLoginStatus("DONE").
 */
package com.rensario.encchat.xmpp;

import android.content.Context;
import android.os.Build;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

import java.io.File;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;
import org.jivesoftware.smackx.muc.provider.MUCAdminProvider;
import org.jivesoftware.smackx.muc.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jivesoftware.smackx.xdata.provider.DataFormProvider;

public class LoginTask implements Runnable{
	String jid,password;
	final XmppQuickLogin owner;	
	public LoginTask(XmppQuickLogin owner,Context ctx, String jid, String password) {
			this.owner = owner;
			AppLogger.logInfo(XmppQuickLogin.TAG,"START------Login");
			// The context is stored on the owner because connect() and login() read it from there.
			owner.g_context = ctx;
			this.jid = jid;
			this.password = password;
	}
	private boolean connect(){
		AppLogger.logInfo(XmppQuickLogin.TAG,"establishConnection");
		boolean isConnnected = false;
		try {
			// A connection the owner already holds is reused as it is, and success is reported
			// without checking its state; ensureConnected() handles reconnecting it.
			if(owner.connection == null){
				XMPPTCPConnection.setUseStreamManagementDefault(true);
				XMPPTCPConnection.setUseStreamManagementResumptiodDefault(true);
				XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
				// Host, port and service name come from AppConfig constants. The port is parsed
				// here, so a non-numeric value ends in the outer catch with the connection still
				// null. The builder's credentials come from AppPreferences, not from this task's
				// jid and password.
				builder.setHost(AppConfig.HOLDER_VALUE_D).setPort(Integer.parseInt(AppConfig.HOLDER_VALUE_A))
				.setServiceName(AppConfig.HOLDER_VALUE_B).setSendPresence(false)
				.setUsernameAndPassword(AppPreferences.initInstance(owner.g_context).getCountryCode(),AppPreferences.initInstance(owner.g_context).getSessionPassword());
				
					// API 14 and later use the platform CA store with no file path. Older devices
					// use a BKS store at the javax.net.ssl.trustStore path, or at
					// java.home/etc/security/cacerts.bks when that property is unset.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					builder.setKeystoreType("AndroidCAStore");
					builder.setKeystorePath(null);
				} else {
					builder.setKeystoreType("BKS");
					String path = System.getProperty("javax.net.ssl.trustStore");
					if (path == null)
						path = System.getProperty("java.home") + File.separator + "etc"
								+ File.separator + "security" + File.separator + "cacerts.bks";
					builder.setKeystorePath(path);
				}
				
				
				// These register in Smack's process-wide ProviderManager, so incoming chat-state,
				// last-activity, data-form and multi-user-chat elements parse into typed objects.
				// They are registered again each time a connection is built.
				ProviderManager.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
				ProviderManager.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
				ProviderManager.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
				ProviderManager.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
				ProviderManager.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		
				// XEP-0012: Last Activity
				ProviderManager.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
				
				// data forms
				ProviderManager.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
				
				// multi-user chat
				ProviderManager.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
				ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
				ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
				
				owner.connection = new XMPPTCPConnection(builder.build());
				owner.connection.setUseStreamManagement(true);
				owner.connection.setUseStreamManagementResumption(true);
				owner.connection.setPacketReplyTimeout(60000);
		
				// The connection is already stored on the owner. After a failed connect, the next
				// retry skips building, and ensureConnected() calls connect() on the same object.
				try {
					owner.connection.connect();
					
					AppLogger.logInfo(XmppQuickLogin.TAG,"Connected to:"+owner.connection.getHost());
				}catch (XMPPException ex) {
					AppLogger.logError(XmppQuickLogin.TAG,"initConnection:ex:"+ex);
					return false;
				}
			}
			isConnnected = true;
		} catch (Exception e) {
			AppLogger.logError(XmppQuickLogin.TAG,"initConnection:e:"+e);
		}
		return isConnnected;
	}
	private boolean login(){
		boolean isLoggedIn = false;
		AppLogger.logInfo(XmppQuickLogin.TAG,"fireLoginxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		try {
			// Removes AppConfig.HOLDER_VALUE_E from the jid to get the name passed to login.
			String identity = jid.replace(AppConfig.HOLDER_VALUE_E, "");
			owner.connection.login(identity,password,AppConfig.KRYPTO_USER_AGENT);
			
			// initialize and store references to services
			owner.quickConnection = new XmppQuickConnection(owner.g_context,owner.connection,owner.getUserJid());
			
			isLoggedIn = true;
			
		} catch (Exception e) {
			AppLogger.logError(XmppQuickLogin.TAG,"fireLogin:e:"+e);
		}
		return isLoggedIn;
	}
	private boolean ensureConnected(){
		AppLogger.logInfo(XmppQuickLogin.TAG,"whenConnected");
		boolean isConnected = false;
		try {
			// A successful reconnect also returns true, and any exception from connect() returns
			// false.
			if(owner.connection.isConnected()){
				AppLogger.logInfo(XmppQuickLogin.TAG,"whenConnected:xxxxxxxxxxxxxxxxxxxxxxxxxx:"+owner.connection.getUser());
				isConnected = true;
			}else{
				owner.connection.connect();
				AppLogger.logInfo(XmppQuickLogin.TAG,"whenConnected:notConnected");
				isConnected = true;
			}
		} catch (Exception e) {
			AppLogger.logError(XmppQuickLogin.TAG,"whenConnected:e:"+e);
		}
		return isConnected;
	}
	@Override
	public void run() {
		// The loop stops at the first successful login or when the counter drops below zero.
		// Counting 5, 4, 3, 2, 1, 0 gives up to six attempts.
		int retyrCount = 5;
		boolean isException = false;
		do{
			AppLogger.logInfo(XmppQuickLogin.TAG,"run:retyrCount:"+retyrCount);
			isException = false;
			if(!connect()){
				isException = true;
			}else {
				if(!ensureConnected()){
					isException = true;
				}else if(login()){
						AppLogger.logInfo(XmppQuickLogin.TAG,"SUCCESS------Login");
						break;
				}else{
					isException = true;
				}
			}
			retyrCount--;
		}while(isException && retyrCount >= 0);
			// This runs after a success and after the last failed attempt alike, so listeners and
			// onLoginStatus must check the outcome themselves.
			LocalBroadcastHelper.getInstance().sendBroadcast(owner.g_context, ChatService.SVC_THREAD_ACTION, null);
		owner.onLoginStatus("DONE");
		AppLogger.logInfo(XmppQuickLogin.TAG,"END------Login");
	}
	
}
