/*
 * Image-message helpers. generateThumbnail starts a ThumbnailTask thread, which resolves the
 * stored file name and calls loadThumbnailAsync; that starts an AlternativeThumbnailLoader whose
 * results, including those of its fallback load, land in onThumbnailLoaded or onLoadError, which
 * are empty here for subclasses to fill. The static members build paths and decode options, read a
 * downsampled bitmap from storage, and turn an upload server reply into the JSON of an outgoing
 * image ChatMessage.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.ec.encchat.util.img.ImageReducer;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ImageProcessor {
	
	static final public int CODE_THUMB_SMALL = 0x0a;
	static final public int CODE_THUMB_MEDIUM = 0x0b;
	static final public int CODE_THUMB_LARGE = 0x14;
	static final public int CODE_THUMB_XL = 0x1e;
	static final public int CODE_PHOTO_PREVIEW = 0x28;
	static final public int CODE_PHOTO_FULL = 0x32;	
				
	/**
	 * Returns at once; the result arrives later, on another thread, through the two hooks below.
	 */
	public void generateThumbnail(Context context, String path) {
        AppLogger.logInfo("ImageProcessor", "processThumbnaillllllllllll:"+path);	
		Thread t = new Thread(new ThumbnailTask(this, context, path));
		t.start();			
	}

	public void onThumbnailLoaded(Bitmap bitmap) {}
	public void onLoadError(int code, String msg) {}

	final void loadThumbnailAsync(Context context, String path) {
		AlternativeThumbnailLoader imageAsync = new AlternativeThumbnailLoader(this, path);
		// The true flag goes straight to loadFullImage, and a failure is handled in the loader's
		// onLoadFailed.
		imageAsync.loadFullImage(context, path, true);
	}
		
	public static String getImagePath(String path) {
		return DataAccessUtil.ROOT_DIR + "EncChat Images/" + path;
	}
	
	public static Rect newEmptyRect() {
		return new Rect();
	}
	
	public static BitmapFactory.Options createDecodeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes every second pixel in each direction, e.g. an 800x600 file
		// becomes a 400x300 bitmap using a quarter of the memory.
		options.inSampleSize = 2;
		return options;
	}	
	
	/**
	 * The path is relative to the storage root that DataAccessUtil.storageOf gives for it. Returns null when the file is missing,
	 * cannot be decoded, or any exception occurs.
	 */
	static public Bitmap decodeThumbnail(String path) {
		Bitmap bitmap = null;		
		InputStream inputStream = null;
		try {
	    	File file = new File(DataAccessUtil.storageOf(path), path);
	        if (file.exists() == true) {
	        	 AppLogger.logInfo("DataAccessUtil", "accessTheFile2:"+file.getAbsolutePath());	
	        	 inputStream = new FileInputStream(file);	        	   
	        }			
			bitmap = BitmapFactory.decodeStream(inputStream, 
					newEmptyRect(), 
					createDecodeOptions());
		} catch (Exception e) {
			AppLogger.logError("ImageProcessor", "getThumnailFromPath:e:"+e);
		}
		// Closing sits in its own try after decoding, so a close failure cannot lose a bitmap
		// already decoded.
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (Exception e) {}
		return bitmap;
	}

	/**
	 * Cuts at the last dot only when that dot is not the first character, e.g. "a.b.jpg" gives
	 * "a.b", while ".hidden" is returned whole.
	 */
	public static String stripExtension(String path) {			
	    int i = path.lastIndexOf('.');
	    if (i > 0) {
	        return path.substring(0, i);
	    }
	    return path;		
	}
	
	/**
	 * Returns the message JSON or null; any exception, including a failed key encryption or a null
	 * resultString, is logged and yields null. encode selects a message carrying the derived key,
	 * plus the read status for non-group paths; without it the message carries an empty key.
	 */
	public static String updateDbAfterUpload(String path, Context context,
			String resultUpload, String dbPath, int thumbSize, boolean encode, String resultString, String rawKey, String sendDate, long offset) {
		String returnResult = null;
		try {
			if (resultUpload != null) {
				JSONObject response = new JSONObject(resultUpload);
				JSONObject media = response.getJSONObject("MEDIA");
	
				// thumbnail
				String thumbnail = null;
				// optString with a null default turns missing fields into nulls instead of
				// exceptions, so a sparse MEDIA object still yields a message.
				thumbnail = media.optString("THUMBNAIL", null);
				String downloadUrl = media.optString("DOWNLOAD_URL",null);
				String fileName = media.optString("FILENAME",null);
				String fileSize = media.optString("FILESIZE",null);
				String mineType = media.optString("MIME_TYPE",null);
				
				// Without encode and without a server thumbnail, one is built from
				// photo_tb/dbPath: scaled by decodeScaled with 200, written as JPEG at quality 80,
				// then base64 encoded. If decoding gives null, thumbnail keeps the server's value.
				if(!encode && (thumbnail == null || thumbnail.length()<=0)) {						
					String imagePath = Environment.getExternalStorageDirectory()+""+DataAccessUtil.ROOT_DIR+"photo_tb/"+dbPath;
					Bitmap bmp = ImageReducer.decodeScaled(new File(imagePath), 200);
					if(bmp!=null) {
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.JPEG, 80, b);
					    byte[] byteArray = b.toByteArray();
					    bmp.recycle();				
					    thumbnail = CryptoUtils.base64Encode(byteArray);
					}
				}						
				
				AppPreferences appPreferences = AppPreferences.initInstance(context);
				// No row is updated without dbPath, and the row gets an empty thumbnail even when
				// one was built above.
				if(dbPath!=null) {
					DbFacade.updateFileServerInfo(context, dbPath, dbPath, fileName, downloadUrl, fileSize, mineType, "", rawKey);
				}
				String message_status = "0";
				if (appPreferences.getReadStatus() == null)
					appPreferences.setReadStatus(message_status);
				ChatMessage m = null;

				String rawKeyCache = resultString;
				// The key is processed whatever encode is, but the result reaches the message only
				// in the encode branch.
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
				
				if(encode==true) {
					if (!MucHelper.isMucJid(path)) {
						m = ChatMessage.createImage(thumbSize,
								thumbnail, downloadUrl, fileName, fileSize, mineType,
								appPreferences.getReadStatus(), rawKeyCache);
					} else {
						m = ChatMessage.createImage(thumbSize,
								thumbnail, downloadUrl, fileName, fileSize, mineType,
								null, rawKeyCache);
					}
				} else {
					m = ChatMessage.createImage(thumbSize,
							thumbnail, downloadUrl, fileName, fileSize, mineType,
							null, "");						
				}
				m.sendDate = sendDate;
				m.parseJson(m.toJson().toString());
				returnResult = m.getJson();
			}
		} catch (Exception e) {
			AppLogger.logError("AudioProcessor", "updateTheDB_afterUpload:e:" + e);
		}		
		return returnResult;
	}	
			
}
