/*
 * Audio-message helpers: building paths under the "EncChat Audio/" folder, fetching an audio file
 * by a message's download URL with retries and recording it in the database, and turning an upload
 * server reply into the JSON of an outgoing audio ChatMessage. Most members are static and keep no
 * state; the constructor alone starts background work, handing a DecryptRetryTask to a new thread.
 * The file name links the database rows across calls: uploadAudio inserts or reuses it before the
 * download and updates the same row after success.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.os.Environment;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.ec.encchat.util.file.UploadDownloadService;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;

import org.json.JSONObject;

public class AudioProcessor {

	static final public int CODE_UPLOAD_START = 0x0a;
	static final public int CODE_UPLOAD_DONE = 0x0b;
	static final public int CODE_DOWNLOAD_START = 0x14;
	static final public int CODE_DOWNLOAD_FAILED = 0x21;
	static final public int CODE_CANCELLED = 0x2a;
	
	/**
	 * 30000 * 60 = 1,800,000 ms, which is 30 minutes.
	 */
	static final public long TIMEOUT_MS = 30000*60L;

	/**
	 * The work starts in the constructor and no reference to the thread is kept, so the caller has
	 * no handle to join or stop it.
	 */
	public AudioProcessor(final Context context, final String localFilename, final String dbPath) {
		Thread t = new Thread(new DecryptRetryTask(this, context, localFilename, dbPath));
		t.start();
	}
	
	/**
	 * Absolute path: the external storage root, then ROOT_DIR, then the audio folder, then path;
	 * getCachedAudioPath gives the same path without the storage root.
	 */
	public static String getAudioFilePath(String path) {
		String file = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ DataAccessUtil.ROOT_DIR+"EncChat Audio/" +  path;
		return file;
	}

	/**
	 * Fetches the file at content.downloadUrl into the audio folder and returns its local name, or
	 * null when every attempt fails.
	 */
	public static String uploadAudio(final Context context, final ChatMessage content, final String jid) {
		String fName = null;
		// A file already known for this URL keeps its name and row, so a repeated call reuses them
		// instead of inserting a second row.
		String lastMessageText = DbFacade.getFileNameByUrl(context, content.downloadUrl);
		if(lastMessageText != null) {
			fName = lastMessageText;
			DbFacade.updateFileTimestamp(context, fName);
		} else {
			// New names come from the clock, e.g. AUD_1000.mp3 at millisecond 1000.
			fName = "AUD_" + System.currentTimeMillis() + ".mp3";
			DbFacade.insertFileIfAbsent(context,"",content.refId, content.downloadUrl, "", "", jid, fName, "");
		}

		// cRetry-- > 0 tests before decrementing, so the loop runs for 5, 4, 3, 2, 1: five
		// attempts, with a 2 s pause after each failure including the last, so a total failure
		// sleeps at least 10 s.
		int cRetry = 0x05;
		boolean success = false;
		while (cRetry-- > 0) {
			success = UploadDownloadService.downloadFile(content.downloadUrl, fName, "EncChat Audio/");
			if(success) {
				break;
			} else {
				try{
					Thread.sleep(2000);
				} catch (Exception e) {}
			}
		}
		if(success) {
			// Only a successful download updates the row; on failure the row inserted above stays
			// as it was.
			DbFacade.updateFileFromMessage(context, fName, jid, "41", fName, "EncChat Audio/", "");
			return fName;
		}
		return null;
	}

	public void clear() {}
	public void release() {}

	/**
	 * Each call makes a new time-based name after the directory checks, unlike getAudioFilePath,
	 * which takes the name from its caller.
	 */
	public static String newAudioFilePath() {
		DataAccessUtil.checkCodeDir();
		DataAccessUtil.checkSubDir("EncChat Audio/");
		return Environment.getExternalStorageDirectory().getAbsolutePath()+DataAccessUtil.ROOT_DIR+"EncChat Audio/" + "AUD_" + System.currentTimeMillis() + ".mp3";
	}
	
	public static String getCachedAudioPath(String fName) {
		return DataAccessUtil.ROOT_DIR+"EncChat Audio/" + fName;
	}

	/**
	 * Only the database mapping for path is checked; the file itself is not looked at.
	 */
	public boolean hasStoredAudio(Context context, String path) {
		String encPath = DbFacade.getSystemFileName(context, path);
		if(encPath!=null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the outgoing message JSON, or null when resultUpload is null or any step throws;
	 * errors are logged and never passed on.
	 */
	public static String updateDbAfterUpload(String path, Context context,
			String resultUpload, String dbPath, String resultString, String rawKey, String sendDate) {
		String returnResult = null;
		try {
			if (resultUpload != null) {
				JSONObject response = new JSONObject(resultUpload);
				// getString throws when a MEDIA field is missing, which ends in the null return
				// below.
				JSONObject media = response.getJSONObject("MEDIA");
	
				String downloadUrl = media.getString("DOWNLOAD_URL");
				String fileName = media.getString("FILENAME");
				String fileSize = media.getString("FILESIZE");
				String mineType = media.getString("MIME_TYPE");
				// no thumbnail for audio
				String thumbnail = "";
				// The stored row gets an empty thumbnail and the rawKey argument, while the
				// message below carries the key derived from resultString.
				DbFacade.updateFileServerInfo(context, dbPath, dbPath, fileName, downloadUrl, fileSize, mineType, thumbnail, rawKey);
				
				AppPreferences appPreferences = AppPreferences.initInstance(context);
				String message_status = "0";
				// The read status is set to "0" only when none is stored, so a value already saved
				// wins.
				if (appPreferences.getReadStatus() == null)
					appPreferences.setReadStatus(message_status);

				ChatMessage m = null;
				
				String rawKeyCache = resultString;
				// If re-encrypting the key fails, or resultString is null, the method returns null.
				if(resultString.startsWith("RAW#")) {					
					try {
						// encrypt the raw key
						String rawKey64 = resultString.substring(4);
						byte[] rawKey64b = CryptoUtils.base64Decode(rawKey64);
						AesKey rawKeyAes = new AesKey(rawKey64b);
						CipherHelper rawKeyChAes = new CipherHelper(context, path, CipherAction.ENCRYPT_KEY, rawKeyAes);
						rawKeyChAes.reset();
						rawKeyCache = rawKeyChAes.getOutput();
					} catch (Exception e) {
						AppLogger.logException("ImageProcess", e);
						throw e;
					}										
				}
												
				// Only one-to-one chats carry the read status; for a group jid it is null.
				if (!MucHelper.isMucJid(path)) {
					m = ChatMessage.createAudioFromFile("0",
							downloadUrl, fileName, fileSize, mineType,
							appPreferences.getReadStatus(), rawKeyCache);
				} else {
					m = ChatMessage.createAudioFromFile("0",
							downloadUrl, fileName, fileSize, mineType,
							null, rawKeyCache);
				}
				
				m.sendDate = sendDate;
				// The message is written to JSON and parsed back into itself before getJson builds
				// the returned string.
				m.parseJson(m.toJson().toString());
				returnResult = m.getJson();								
			}
		} catch (Exception e) {
			AppLogger.logError("AudioProcessor", "updateTheDB_afterUpload:e:" + e);
		}
		return returnResult;
	}
}
