/*
 * Client side of the link to the chat service: it binds on construction, sends values to the
 * service and fans the service's notifications out to registered listeners. sendMessage calls the
 * service directly once BindConnection has set the static mService, and otherwise hands the call
 * to a PendingSendTask thread that waits for the connection. Notifications come in through
 * BindCallback and NotifyTask, which call notifyListeners. Static helpers build numeric message
 * ids and look up and cache database message ids for a reference id.
 */
package com.rensario.encchat.bind;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.encchat.remote.IRemoteService;
import com.rensario.encchat.app.ChatService;
import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ChatMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class BindHelper {
	
	
	/**
	 * Cache for getMsgIds keyed only by reference id; a cached array is returned whatever jid or
	 * srcid a later call passes, and weak keys let an entry go once its key string is no longer
	 * referenced.
	 */
	private static WeakHashMap<String, String[]> msgIdCache;


	
	/**
	 * Builds a message id from the mode and, unless the jid is "MULTI", the first four bytes of the jid.
	 */
	public static int generateId(String jid, int mode) {

		// Worked example: mode 401 with jid "MULTI" gives 1000000 + 401000 = 1401000; other jids
		// add the little-endian int of their first four bytes, and the sum wraps on int overflow.
		int result = 1000000;

		result += (mode * 1000);

		if (!"MULTI".equals(jid)) {
			result += (bytesToInt(jid.getBytes()));
			AppLogger.logInfo("BindHelper", "generateID: " + result);
		}

		return result;
	}

	/**
	 * Little-endian: bytes 0x01 0x02 0x03 0x04 give 0x04030201. A byte array shorter than four
	 * throws on the index access.
	 */
	private static int bytesToInt(byte[] bytes) {
		return (bytes[3] << 24) | (bytes[2] & 0xFF) << 16
				| (bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF);
	}

	public static final int generateImageId(String jid) {
		return BindHelper.generateId(jid, 502);
	}

	public static final int generateMediaId(String jid) {

		return BindHelper.generateId(jid, 651);
	}

	public static final int generateTextId(String jid) {
		return BindHelper.generateId(jid, 401);
	}

	public static final int generateGroupId(String jid) {
		return BindHelper.generateId(jid, 451);
	}

	public static final int generateEncId(String jid) {
		return BindHelper.generateId(jid, 551);
	}

	public static final int generateAudioId(String jid) {
		return BindHelper.generateId(jid, 600);
	}

	public BindHelper(Context context) {
		bindId = "BINDHELPER=" + System.currentTimeMillis();
		AppLogger.logInfo("BindHelper", "bindId:" + bindId);
		this.context = context;

		// Field initializers for connection and callback have already run at this point, so
		// beginBind passes a built connection.
		beginBind(context);
		
	}

	private HashMap<String, StatusListener> listeners;

	private String bindId = null;
	
	void beginBind(Context context) {
		AppLogger.logInfo("BindHelper","beginBind:context:"+context);
		
		// The result only says whether binding started; mService is set later, when
		// BindConnection.onServiceConnected runs.
		boolean tempCondition = context.bindService(new Intent(context,
				ChatService.class), connection, Context.BIND_AUTO_CREATE);
		AppLogger.logInfo("BindHelper","beginBind:tempCondition:"+tempCondition);

	}

	public void onMessageReceived(int srcid, int resultCode, String json) {

	}
	public static String[] getMsgIds(Context context, final String refId, final String jid, final int srcid,
                                     final String jidWithoutResourcePart) {

		AppLogger.logInfo("BindHelper", "getMsgId_refId:refId:" + refId + ":" + srcid);
		String[] result = null;

		if (msgIdCache == null) {

			msgIdCache = new WeakHashMap<String, String[]>();

		} else {

			result = msgIdCache.get(refId);

		}

		// A cache miss, or a refId whose last lookup stored null, queries the database; srcid
		// picks which reference JSON forms are searched.
		if (result == null) {

			switch (srcid) {

				case 401:

				case 402:

				case 403:
					result = DbFacade.findMessageIds(context, jid, new String[]{
							ChatMessage.createAudioRef(ChatMessage.IMG_LIST_CODE, refId, jidWithoutResourcePart).getJson(),
							ChatMessage.createAudioRef(ChatMessage.IMG_LIST_FILE_CODE, refId, jidWithoutResourcePart).getJson(),
					});
					break;

				case 451:

				case 453:

				case 551:

				case 553:

				case 651:

				case 653:

					// These srcids skip the reference search and pair the refId itself with its
					// database row id.
					result = new String[] { refId, DbFacade.findRowIdByMessage(context, jid, refId) };
					break;

				case 500:

				case 501:

				case 502:

				case 503:
					result = DbFacade
							.findMessageIds(
									context,
									jid,
									new String[] {
											ChatMessage.createAudioRef(ChatMessage.VIDEO_LIST_FILE_CODE, refId,
													jidWithoutResourcePart).getJson(),
											ChatMessage.createAudioRef(ChatMessage.VIDEO_C_CODE, refId,
													jidWithoutResourcePart).getJson(), });
					break;

				case 600:

				case 601:

				case 610:

					result = DbFacade
							.findMessageIds(
									context,
									jid,
									new String[] {
											ChatMessage.createAudioRef(ChatMessage.AUDIO_LIST_CODE, refId, jidWithoutResourcePart).getJson(),
											ChatMessage.createAudioRef(ChatMessage.AUDIO_LIST_FILE_CODE, refId, jidWithoutResourcePart).getJson(), });
					break;

				// Unknown srcids cache null, so they are looked up again on every call.
				default:
					break;

			}

			msgIdCache.put(refId, result);
		}

		return result;
	}

	public static int timeBasedId() {
		// Stays between 0 and Integer.MAX_VALUE - 1, and the value wraps about every 24.8 days of
		// clock time.
		return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
	}

	
	/**
	 * Runs on a NotifyTask thread. listeners is a plain HashMap, so this loop iterates over a copy
	 * taken under the lock.
	 */
	final void notifyListeners(int srcid, int resultCode, String json) {

		Map<String, StatusListener> snapshot;
		synchronized (this) {
			snapshot = listeners == null ? null : new HashMap<String, StatusListener>(listeners);
		}

		if (snapshot != null) {

			for (Map.Entry<String, StatusListener> entry : snapshot.entrySet()) {

				String references = entry.getKey();
				StatusListener listener = entry.getValue();

				// Each listener gets its own registration key as the first argument, followed by
				// the srcid, result code and JSON.
				listener.onStatus(references, srcid, resultCode, json);
			}

		}

	}

	
	
	public void close() {
		unbind();
	}
	
	
	/**
	 * Class for interacting with the main interface of the service.
	 */
	ServiceConnection connection = new BindConnection(this);


	/**
	 * Registered on connect and unregistered on close; the same object must be used for both
	 * calls.
	 */
	final IRemoteServiceCallback.Stub callback = new BindCallback(this);

	static IRemoteService mService;
	private static final int MAX_ATTEMPTS = 15;
	Context context;

	private void unbind() {

		AppLogger.logInfo("BindHelper","closeBind:"+mService+":"+context);
		// The callback is unregistered before unbinding while the connection is still held; the
		// static mService is left set.
		try {
			if (mService != null)
				mService.unregisterCallback(callback);
		} catch (RemoteException e1) {
			AppLogger.logError("BindHelper", "closeBind:e:"+e1);
		}
		context.unbindService(connection);
		// Cleared under the lock that notifyListeners copies under, so a later notification finds
		// no listeners.
		synchronized (this) {
			try {
				if (listeners != null) {
					listeners.clear();
				}
				listeners = null;
			} catch (Exception ex) {

			}
		}

	}
	
	public boolean sendMessage(int type, int resultCode, String json) {

		AppLogger.logInfo("BindHelper","sendXXXXXXXX:"+mService+":"+type+":"+resultCode+":"+json);
		// True also when the send is only queued, so it does not mean delivery; false comes only
		// from a RemoteException on a direct call.
		if (mService == null) {

			PendingSendTask task = new PendingSendTask(this,type,resultCode,json);
			new Thread(task).start();
			
		} else {

			try {
				mService.setNamedValue(type, resultCode, json);
			} catch (RemoteException re) {
				return false;
			}

			return true;
		}

		return true;
	}
	
	public synchronized void removeListener(String ref) {
		if (listeners != null) {
			listeners.remove(ref);
		}
	}

	public synchronized void addListener(String ref, StatusListener listener) {
		if (listeners == null) {
			listeners = new HashMap<String, StatusListener>();
		}
		listeners.put(ref, listener);
	}
	
	public void beginAudio(String jidWithResourcePart,String audioPath) {
		AppLogger.logInfo("BindHelper","beginAudio:"+jidWithResourcePart+":"+audioPath);
		try {
			// The id comes from mode 600 and the jid, and 600 is also sent as the result code; any
			// exception, including one from a jid under four bytes, is only logged.
			int messageId = generateAudioId(jidWithResourcePart);
			JSONObject jo = new JSONObject();
			jo.put("jid", jidWithResourcePart);
			jo.put("AUDIO_PATH", audioPath);
			sendMessage(messageId, 600,jo.toString());
		}catch(Exception e) {
			AppLogger.logError("BindHelper","beginAudio:e:"+e);
		}
	}
	

}
