/*
 * Drives sending an image to one chat contact. The image is picked through ImageSelector, and
 * onActivityResult shows a confirmation dialog with a downsampled preview. On confirm,
 * ConfirmClickListener replays the result to the selector, and ImageLoadListener hands the bitmap
 * to prepareDataForUpload. That method stores the photo and its thumbnails, inserts a file record
 * and sends an ACTION_SEND_IMAGE message through BindHelper. Each step goes through setStatus,
 * which reports JSON to the registered ImageLoadCallback. setChatRequestSender and setReceiverJid
 * must come before setListener, because setListener registers the response listener using both.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.model2.UploadImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a helper class which includes the logic for image transfer. Once initialised, 
 * <ol>
 * <li>Call openImageSelector
 * <li>Call prepareDataForUpload
 * <li>Call sendImageRequest
 * </ol>
 */
public class ImgSendToFriendHelper{

	/*Lifecycle and modes 20*/
	public static final int MODE_DEFAULT 						= 20;
	public static final int MODE_ALTERNATE						= 21;
	
	/*States of Image sharing processing  5xx*/
	public static final int STATUS_SELECTING 					= 500;
	public static final int STATUS_LOAD_COMPLETE 				= 501;
	/**
	 * prepareDataForUpload moves through 5011, then 502, then 503, so the numbers do not sort in
	 * the order the flow reaches them.
	 */
	public static final int STATUS_REF_CREATED 					= 5011;
	public static final int STATUS_UPLOADING 					= 502;
	public static final int STATUS_SENT = 503;
	public static final int STATUS_PENDING = 504;
	public static final int STATUS_504_RESERVED = 505;
	public static final int STATUS_CANCELLED = 506;
	public static final int STATUS_TIMEOUT = 507;
	
	/*Errors  6xx*/
	public static final int ERROR_LOAD_FAILED = 601;
	public static final int ERROR_UPLOAD_FAILED = 6011;
	public static final int ERROR_NO_BITMAP = 602;
	public static final int ERROR_604 = 604;
	public static final int ERROR_605 = 605;
	public static final int ERROR_607 = 607;
	
	/*Image Transfer protocol States*/
	public static final int STATE_700 = 700;
	public static final int STATE_701 = 701;
	public static final int STATE_702 = 702;
	public static final int STATE_703 = 703;
	public static final int STATE_704 = 704;
	
	/*Chat message actions. Send for transfer*/
	public static final int ACTION_SEND_IMAGE = 401;
	
	private Activity context;
	public ImgSendToFriendHelper(final Activity context){
		this(context, MODE_DEFAULT);
	}
	
	public ImgSendToFriendHelper(final Activity context, int mode){
		// Only MODE_ALTERNATE changes behaviour here: prepareDataForUpload then stores the image
		// but sends no message, and getJsonFormat builds the message with a different constructor.
		this.mode = mode;
		this.context = context;
		// The id is a millisecond timestamp plus a suffix. It is handed to the listener in
		// setListener and included in every default status JSON.
		this.id = System.currentTimeMillis() + "_istfh";
		this.imgSelector = new ImageSelector(context);
		appSettings = AppPreferences.initInstance(context);
		AppLogger.logInfo("ImgSendToFriendHelper", "imgSelector:" + imgSelector +  ":" + context);
	}
	
	private BindHelper chatRequestSender;
	private AppPreferences appSettings;
	/**
	 * Starts at 0, which matches none of the status or error constants, until the first setStatus
	 * call.
	 */
	private int status = 0;
	
	private String pendingPrefix = "";
	
	String receiverJid = null;
	int sentCount = 0;
	int failCount = 0;
	String id = null;
	String pendingRefId = null;
	/**
	 * Usually refId is the timestamp unless refId is explicitly set
	 */
	public String refId = null;
	public int mode = MODE_DEFAULT;
	public boolean busy = false;
	ImageSelector imgSelector;
	/**
	 * Receives every status change as JSON
	 */
	private ImageLoadCallback listener;
	
	ImageLoadCallback statusListener = new SendProgressCallback(this);
	
	/**
	 * Decodes a downsampled preview of the file, rotated upright when needed
	 * @param file
	 * @return the bitmap, or null if the file is missing
	 */
	private Bitmap loadScaledBitmap(File file){
		// Caps the sample size, so very large images are decoded at a reduced factor of 10 rather
		// than a larger power of two.
		int maxScale = 10;
		Bitmap bitmap;
		try{
			int scale = 1;
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the dimensions. The stream is then closed and a fresh one
			// is opened for the real decode, because the first one has already been consumed.
			bounds.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(file);
			try{
				BitmapFactory.decodeStream(boundsStream, null, bounds);
			}finally{
				closeQuietly(boundsStream);
			}
			//Halve until either side would drop below 150 pixels
			for(; bounds.outWidth / scale / 2 >= 150 && bounds.outHeight / scale / 2 >= 150; scale *= 2){}
			// Scales up to 8 are used as they are, and 16 or more become 10. For 1200x900, a
			// sample size of 4 decodes a bitmap of about 300x225.
			int sampleSize = scale <= 10 ? scale : maxScale;
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = sampleSize;
			// The orientation is looked up from both the file URI and the path. The decoded bitmap
			// is rotated only when it is nonzero.
			int rotation = ImageSelector.getCameraOrientation(context, Uri.fromFile(file), file.getPath());
			FileInputStream decodeStream = new FileInputStream(file);
			try{
				bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
			}finally{
				closeQuietly(decodeStream);
			}
			if(rotation != 0){
				bitmap = ImageSelector.rotateBitmap(bitmap, rotation);
			}
		}catch(FileNotFoundException e){
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * A failed close is ignored, so the finally blocks above never replace the decode result with
	 * an exception.
	 */
	private static void closeQuietly(FileInputStream stream){
		try{
			stream.close();
		}catch(IOException e){
		}
	}
	
	/**
	 * Stores the status and reports it to the listener as JSON
	 * @param value
	 * @see STATUS_(XXXX)
	 * @see ERROR_(XXXX)
	 */
	void setStatus(int value, String json){
		AppLogger.logInfo("ImgSendToFriendHelper", "setStatus:" + value + ":" + json);
		// The status is stored before the listener is called, so getStatus inside the callback
		// already returns the new value. Every status, success or error, is delivered through
		// onImageLoadFailed.
		this.status = value;
		if(listener != null){
			if(json == null){
				// With no JSON given, a default object of id, refId and receiverJid is built. A
				// key whose value is null is left out by JSONObject.put.
				JSONObject jso = new JSONObject();
				try{
					jso.put("id", id);
					jso.put("refId", refId);
					jso.put("receiverJid", receiverJid);
				}catch(JSONException e){
					AppLogger.logError("ImgSendToFriendHelper", "setStatus:e:" + e);
				}
				json = jso.toString();
				
			}
			listener.onImageLoadFailed(json);
		}
	}
	
	/**
	 * Registers the block send listener once
	 * @param bhId
	 * @param cmdType
	 */
	private void setUpListener(String bhId, int cmdType, int value){
		AppLogger.logInfo("ImgSendToFriendHelper", "setUpListener");
		// The busy flag makes only the first call register a listener with chatRequestSender.
		// Later calls do nothing while busy stays true.
		if(!busy){
			busy = true;
			chatRequestSender.addListener(bhId, new SendToFriendResponseListener(this, bhId, cmdType, value));
		}
	}
	
	/**
	 * Reads the refId from a status JSON
	 * @param json
	 * @return the refId, or an empty string
	 */
	public static final String extractRefId(String json){
		try{
			if(json != null){
				// getString throws when refId is absent, and that, like malformed JSON or null
				// input, falls through to an empty string.
				return new JSONObject(json).getString("refId");
			}
		}catch(Exception e){}
		return "";
	}
	
	private void requestBlockUpload(){
		// The listener id is unique per call through the timestamp. The command id comes from
		// receiverJid, which therefore has to be set first.
		final String bhId = "Istfh_bl_" + System.currentTimeMillis();
		
		setUpListener(bhId
				, BindHelper.generateId(receiverJid, ACTION_SEND_IMAGE )
				, ACTION_SEND_IMAGE);
	}
	
	private void reset(){
	}
	
	/**
	 * Get the path of the drawable from the URI
	 * @param uri
	 * @return path of the image
	 */
	public String getImagePath(Uri uri, Activity activity) {

		String path = null;

		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(
				uri, filePathColumn, null, null, null);
		try {
			// If the query returns null or an empty cursor, the exception raised here is swallowed
			// and the method returns null.
			int column_index = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();

			path = cursor.getString(column_index);
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return path;
	}
	
	public void sendImageRequest(){
		final JSONObject jso = new JSONObject();
		// This message reuses this.refId. Unlike the upload path, it also carries the CipherHelper
		// ENCRYPT_KEY output under aesEncrypted.
		CipherHelper dataEdit = new CipherHelper(context, this.receiverJid, CipherAction.ENCRYPT_KEY);
		try {
			jso.put("refId", this.refId);
			jso.put("receiverJid", this.receiverJid);
			jso.put("mode", MODE_DEFAULT);
			jso.put("aesEncrypted", dataEdit.getOutput());
		} catch (JSONException e) {
		}
		final String param = jso.toString();
		
		chatRequestSender.sendMessage(this.getBhId(), ACTION_SEND_IMAGE, param);
		setStatus(STATUS_SENT, null);
	}
	
	
	/**
	 * Opens the image selector
	 * @param imagePos
	 */
	public void openImageSelector(final int imagePos){
		
		// STATUS_SELECTING is reported before the selector opens, so the listener hears of it even
		// if selection is abandoned.
		setStatus(STATUS_SELECTING, null);
		AppLogger.logInfo("ImgSendToFriendHelper", "OnClickListener:imgSelector8888:" + imgSelector);
		imgSelector.selectImage(imagePos);
	}
	
	
	public void prepareDataForUpload( final Context context, final Bitmap rb, final String receiverJid){

		AppLogger.logInfo("ImgSendToFriendHelper", "prepareDataForUpload:" + rb);
		
		// A null bitmap stops the upload before any refId is made or anything is written.
		if(rb == null){
			setStatus(ERROR_NO_BITMAP, null);
			return;
		}
		
		// The new refId appears in every later default status JSON, starting with
		// STATUS_REF_CREATED.
		this.refId = "IMG_" + System.currentTimeMillis();
		
		/*5011*/
		setStatus(STATUS_REF_CREATED, null);
		AppLogger.logInfo("ImgSendToFriendHelper", "refId11:" + this.refId + ":" + refId);
		
		// The flag passed to writeCommonPhoto as encrypt comes from DbFacade.isMuted for this
		// receiver. The key always wraps the master key from KeyManager.
		boolean encrypt = DbFacade.isMuted(context, receiverJid);
		AesKey key = new AesKey(new KeyManager(this.context).getMasterKey());
		
		// If this write fails, nothing else is stored and only ERROR_UPLOAD_FAILED is reported.
		final boolean successWriteToStorage = DataAccessUtil.getInstance().writeCommonPhoto(context, rb, refId, encrypt, key);
		
		if(successWriteToStorage){
			
			// Thumbnails are stored twice under the same refId and the value 10: once from the
			// bitmap, and once as a Base64 JPEG at quality 70.
			DataAccessUtil.getInstance().storeThumbnail(refId, rb, 10);
			AppLogger.logInfo("ImgSendToFriendHelper", "photoWrite");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			rb.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			byte[] byte_arr = baos.toByteArray();
			String photoString = CryptoUtils.base64Encode(byte_arr);
			
			DataAccessUtil.getInstance().storeThumbnailBase64(refId, photoString, 10);
			setStatus(STATUS_UPLOADING, null);
			
			// The record is inserted with the field context, while the photo write above uses the
			// context parameter.
			final String sentRefId = DbFacade.insertFileRecord(this.context, receiverJid, 10, refId, refId, "EncChat Images/", "");
			AppLogger.logInfo("ImgSendToFriendHelper", "refId22:" + sentRefId + ":" + refId + ":" + receiverJid);
			
			final JSONObject jso = new JSONObject();
			try {
				// The message sends the value returned by insertFileRecord, not this.refId.
				jso.put("refId", sentRefId);
				jso.put("receiverJid", receiverJid);
				jso.put("mode", MODE_DEFAULT);
				
			} catch (JSONException e) {
			}
			final String param = jso.toString();
			
			try{
				// In MODE_ALTERNATE the switch does nothing, so the last status reported is
				// STATUS_UPLOADING.
				switch(this.mode){
					case MODE_ALTERNATE:
						break;
					default:{
						AppLogger.logInfo("ImgSendToFriendHelper", "xxxx1");
						AppLogger.logInfo("ImgSendToFriendHelper", "xxxx1:getBhId():" + getBhId());
						AppLogger.logInfo("ImgSendToFriendHelper", "xxxx1:param:" + param);
						chatRequestSender.sendMessage(this.getBhId(), ACTION_SEND_IMAGE, param);
						AppLogger.logInfo("ImgSendToFriendHelper", "xxxx2");
						setStatus(STATUS_SENT, null);
						AppLogger.logInfo("ImgSendToFriendHelper", "xxxx3");
					}break;
					
				}
			}catch(Exception e){
				AppLogger.logError("ImgSendToFriendHelper", "prepareDataForUpload:ee:" + e);
			}
		}else{
			setStatus(ERROR_UPLOAD_FAILED, null);
			return;
		}
		
	}

	/**
	 * Set the listener and register the block upload listener
	 * @param listener
	 */
	public void setListener(final ImageLoadCallback listener){
		// The listener first receives this helper's id. requestBlockUpload then needs
		// chatRequestSender set, unless busy is already true.
		this.listener = listener;
		if(listener != null){
			listener.onImageLoaded(this.id);
		}
		requestBlockUpload();
	}
	
	public void setChatRequestSender(BindHelper src){
		this.chatRequestSender = src;
	}
	
	public void setReceiverJid(String src){
		AppLogger.logInfo("ImgSendToFriendHelper", "setReceiverJid XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX :" + src);
		this.receiverJid = src;
	}
	
	/**
	 * Shows a confirmation dialog with a preview of the picked or captured image
	 * @param requestCode
	 */
	public boolean onActivityResult(final Activity context, int requestCode, final int resultCode, final Intent data, final String receiverJid){

		AppLogger.logInfo("ImgSendToFriendHelpder", "onActivityResult9999:" + imgSelector);
		
		if(imgSelector != null){
			switch (requestCode) {
				// Camera, gallery and crop requests show the confirmation dialog. Other codes are
				// ignored, and the method always returns false.
				case ImageSelector.REQUEST_CAMERA:
				case ImageSelector.REQUEST_GALLERY:
				case ImageSelector.REQUEST_CROP:{
					
					// Any other result code, such as a cancelled pick, shows no dialog and leaves
					// the status unchanged.
					if (resultCode == Activity.RESULT_OK) {
						final Dialog dialog = new Dialog(context,
								android.R.style.Theme_NoTitleBar_Fullscreen);
		
						dialog.setContentView(R.layout.activity_confirm);
						ImageView imageView = (ImageView) dialog.findViewById(R.id.btn_emotion);
						Button sendBtn = (Button) dialog.findViewById(R.id.btn_cfm_send);
						Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cfm_cancel);
						if(data != null){
							data.getExtras();
						}
		
						System.gc();
		
						//The camera request previews the image held at the selector's URI
						if (requestCode == ImageSelector.REQUEST_CAMERA) {
		
							// With no URI, the dialog is still shown, just without a preview.
							if(imgSelector.imageUri != null){
								String photoPath = imgSelector.imageUri.getPath();
								imageView.setImageBitmap(loadScaledBitmap(new File(photoPath)));
							}
		
						} else {
							
							// Gallery and crop requests resolve the picked content URI to a file path,
							// so data must be non-null here.
							String photoPath = getImagePath(data.getData(), context);
							if(photoPath != null){
								imageView.setImageBitmap(loadScaledBitmap(new File(photoPath)));
							}
						}
						// The image is only previewed here. The send button keeps the original
						// request code, result code and intent, so the real load happens only on
						// confirm.
						dialog.show();
						sendBtn.setOnClickListener(new ConfirmClickListener(this, dialog, context, receiverJid,
								requestCode, resultCode, data, imageView));
		
						cancelBtn.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
		
						});
					}
				} break;
				default:
					break;
			}
		}
		return false;
	}
	
	/**
	 * Reconstructed Bitmap photo from http got small photo, 
	 * @param userJid
	 */
	public boolean updateThumbnailPhoto(String userJid, final JSONObject json){
		AppLogger.logInfo("ImgSendToFriendHelper", "updateThumbnailPhoto:" + userJid + ":" + json);
		if(json == null){
			return false;
		}
		
		try{
			// optString with a null fallback returns null for a missing key, so any of these five
			// values may be null.
			String httpPhoto = json.optString("THUMBNAIL", null);
			
			String httpUrl = json.optString("DOWNLOAD_URL", null);
			String imageName = json.optString("FILENAME", null);
			String sizeStr = json.optString("FILESIZE", null);
			String type = json.optString("MIME_TYPE", null);
			
			/******************************STORE THUMBNAIL TO STORAGE*********************************************/
			String photoPath = DataAccessUtil.getInstance().storeThumbnailBase64(userJid, httpPhoto, 20);
			if(photoPath != null){
				AppLogger.logInfo("ImageUtil", "updateThumbnailPhoto:result:" + DbFacade.updateFileServerInfo(context, userJid, photoPath, imageName, httpUrl, sizeStr, type, httpPhoto));
			}else{
				AppLogger.logInfo("ImageUtil", "updateThumbnailPhoto:UNABLE TO GET THUMBNAIL FROM SERVER");
				// The server info is recorded in both branches, with a null path here. Only the
				// first branch logs the update result.
				DbFacade.updateFileServerInfo(context, userJid, photoPath, imageName, httpUrl, sizeStr, type, httpPhoto);
			}
		}catch(Exception e){
			AppLogger.logError("ImageUtil", "updateThumbnailPhoto:e:" + e);
			// The method returns false only for null JSON or an exception, and true even when no
			// thumbnail could be stored.
			return false;
		}
		
		
		return true;
	}
	
	public int getBhId(){
		// The id is derived only from receiverJid and ACTION_SEND_IMAGE, so both send paths
		// address the same BindHelper target for a given receiver.
		return BindHelper.generateId(this.receiverJid, ACTION_SEND_IMAGE);
	}

	public int getStatus() {
		return status;
	}

	public void notifyProgress(String previousJson) {
	}

	public String getId() {
		return id;
	}

	public int getSentCount() {
		return sentCount;
	}

	public int getFailCount() {
		return failCount;
	}
	
	public String getJsonFormat(){
		// The record is looked up by this.refId, which is set only by prepareDataForUpload.
		UploadImage IMAGE = DbFacade.getServerFile(context, this.refId);
		AppLogger.logInfo("ImgSendToFriendHelper", "getTheJsonFormat:" + refId + ":" + IMAGE.folder + ":" + IMAGE.remoteKey + ":" + IMAGE.refId);
		
		// A missing read status is saved as "0" before use, so both constructors below receive a
		// non-null value.
		if(appSettings.getReadStatus() == null){
			appSettings.setReadStatus("0");
		}
		CipherHelper encryptor = new CipherHelper(context, this.receiverJid, CipherAction.ENCRYPT);
		ChatMessage MESSAGE_OBJECT = null;
		
		if(this.mode == ImgSendToFriendHelper.MODE_DEFAULT){
			
			MESSAGE_OBJECT = new ChatMessage(IMAGE.fileName
					, IMAGE.folder
					, IMAGE.remoteKey
					, IMAGE.refId
					, IMAGE.altKey
					, appSettings.getReadStatus()
					, encryptor.getOutput());
		}else{
			// Any mode other than MODE_DEFAULT uses the constructor with an extra leading 41. The
			// remaining arguments are the same.
			MESSAGE_OBJECT = new ChatMessage(
					41
					, IMAGE.fileName
					, IMAGE.folder
					, IMAGE.remoteKey
					, IMAGE.refId
					, IMAGE.altKey
					, appSettings.getReadStatus()
					, encryptor.getOutput());
				
		}
		
		return MESSAGE_OBJECT.getJson();
	}
}
