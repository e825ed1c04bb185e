/*
 * Saves a decrypted copy of one chat image or video into the public Pictures folder and registers
 * it with the gallery. saveMedia starts a SaveTask on a new thread, which picks a free file name
 * with generateUniqueFile and then calls saveDecryptedFile and addToMediaStore. On success, the
 * toast returns through notifySaved and SaveNotifier to the caller's thread. The numeric dataType
 * of the item given at construction decides every folder, extension and MIME choice.
 */
package com.rensario.encchat.action;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model2.MediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * This class used to handle media item ( image and video) can be save or not, save if can
 */
public class MediaSaver {
	
	/**
	 * Added to a name that lacks it, and used by buildIndexedFile to place the (n) index; any item
	 * that is not an image gets .mp4.
	 */
	private final String VIDEO_EXTENSION = ".mp4";
	private final String IMAGE_EXTENSION = ".jpg";
	private final String tag = MediaSaver.class.getSimpleName();

	private Context context;

	/**
	 * Package-private so that SaveTask can pass it to generateUniqueFile.
	 */
	MediaItem message;

	public MediaSaver(Context context, MediaItem message){
		this.context = context;
		this.message = message;
	}

	/**
	 * For i <= 0 the path is used unchanged; otherwise the index goes in parentheses before the
	 * extension, so "/x/a.jpg", ".jpg", 2 gives "/x/a(2).jpg". The path must contain the
	 * extension, because indexOf returning -1 makes substring throw.
	 */
	private File buildIndexedFile(String path, String extension, int i) {
		File file;
		if (i <= 0) {
			file = new File(path);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(path.substring(0, path.indexOf(extension)))
			  .append("(")
			  .append(i)
			  .append(")")
			  .append(extension);
			file = new File(sb.toString());
		}
		return file;
	}

	/**
	 * Stores the absolute path in the DATA column so the gallery lists the file; the date taken is
	 * the save time.
	 */
	private void insertImageIntoGallery(long timestamp, String path) {

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, path);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * A Toast needs a Looper thread, so the toast is posted to the handler instead of being shown
	 * from the background thread.
	 */
	void notifySaved(Handler handler){
		handler.post(new SaveNotifier(this));
	}

	/**
	 * Copies the plaintext temp file to dstFile and toasts on success. Every other outcome only
	 * logs an error: a type that is neither image nor video, a delete time, or a failed decryption
	 * or copy.
	 */
	void saveDecryptedFile(Handler uiHandler, File dstFile) {
		if (isImage() || isVideo()) {
			File srcFile = getTempFile(message);

			// Self-destructing media (a delete time) is never saved, as the Save item is offered
			// only for media without one.
			if (!hasSavedPath()) {
				// for prevent the case of no temp file, decrypt the file again
				if (!srcFile.exists()) {
					// Its boolean result is not read; the exists check below decides.
					decryptToTemp(message);
				}

				if (srcFile.exists() && copyFile(srcFile, dstFile)) {
					notifySaved(uiHandler);
					return;
				}
			}
		}

		AppLogger.logError(tag, "Save file fail:" + message.storedName);
	}

	void addToMediaStore(File dstFile) {
		final long timestamp = System.currentTimeMillis();
		final String path = dstFile.getPath();
		if (isImage()) {
			insertImageIntoGallery(timestamp, path);
		} else if (isVideo()) {
			insertVideoIntoGallery(timestamp, path);
		}
	}

	/**
	 * Passes FileCipher the master key together with just the parent folder name and file name of
	 * the encrypted copy and of the temp path. Returns whether decryption succeeded.
	 */
	private boolean decryptToTemp(MediaItem item){

		File srcFile = getSaveDirFile(item);
		File keyFile = getTempFile(item);

		// get master key
		KeyManager mngr = new KeyManager(context);
		byte[] mkb = mngr.getMasterKey();
		AesKey masterKey = new AesKey(mkb);
		FileCipher fileCipher = new FileCipher(context, masterKey);
		
		String dirPath = srcFile.getParentFile().getName() + "/";
		String inputFileName = srcFile.getName();
		String keyPath = keyFile.getParentFile().getName() + "/";
		String keyName = keyFile.getName();
		fileCipher.initParts(dirPath ,inputFileName , keyPath, keyName);
		
		return fileCipher.processFile(CryptoDirection.Decrypt);
	}

	/**
	 * Copies in 1 KB chunks until read reports the end of the stream, and returns true only after
	 * every byte is written. On an IOException it logs, returns false and may leave a partial dst.
	 * closeQuietly closes both streams and skips a null one.
	 */
	private boolean copyFile(File src, File dst){
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Copy the bits from inputStream to outputStream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;

		} catch (IOException e) {
			AppLogger.logException(tag, e);
		}
		finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}

		return false;
	}

	/**
	 * tempDir and storedName are joined with no separator inserted.
	 */
	private File getTempFile(MediaItem item){
		StringBuilder sb = new StringBuilder();
		sb.append(DataAccessUtil.tempDir())
				.append(item.storedName);
		return new File(sb.toString());
	}

	private void insertVideoIntoGallery(long timestamp, String path) {
		ContentValues content = new ContentValues(4);
		content.put(MediaStore.Video.VideoColumns.DATE_TAKEN, timestamp);
		content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		content.put(MediaStore.Video.VideoColumns.DATA, path);
		context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
	}

	/**
	 * The path is the external storage root, then ROOT_DIR, then an image or video folder chosen
	 * by isImage, then storedName.
	 */
	private File getSaveDirFile(MediaItem item){
		StringBuilder sb = new StringBuilder();

		String saveDirName = isImage() ? "EncChat Images/" : "EncChat Video/";

		sb.append(Environment.getExternalStorageDirectory())
				.append(DataAccessUtil.ROOT_DIR)
				.append(saveDirName)
				.append(item.storedName);
		return new File(sb.toString());
	}

	/**
	 * The name is the last segment of fileName, where String.valueOf turns null into "null", plus
	 * the extension if missing. Names are then tried as a.jpg, a(1).jpg, a(2).jpg and so on until
	 * one is absent.
	 */
	final File generateUniqueFile(MediaItem item) {
		final StringBuilder sb = new StringBuilder();
		final String extension = isImage() ? IMAGE_EXTENSION : VIDEO_EXTENSION;
		sb.append(this.getPicturesDirPath()).append("/")
				.append(new File(String.valueOf(item.fileName)).getName());
		if (!sb.toString().endsWith(extension)) {
			sb.append(extension);
		}

		File file = new File(sb.toString());
		int i = 0;
		while (file.exists()) {
			i++;
			file = buildIndexedFile(sb.toString(), extension, i);
		}
		return file;
	}

	final void showSaveToast() {
		int resId = isImage() ? R.string.chat_save_image_success : R.string.chat_save_video_success;
		Toast.makeText(context, resId, Toast.LENGTH_SHORT)
				.show();
	}

	private String getPicturesDirPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory())
				.append("/")
				.append(Environment.DIRECTORY_PICTURES);
		return sb.toString();
	}

	/**
	 * mkdir returns false when the folder already exists, so isDirectory covers that case.
	 */
	private boolean ensurePicturesDir() {
		final File dir = new File(this.getPicturesDirPath());
		// mkdir else if not exists
		return dir.mkdir() || dir.isDirectory();
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so call this from a Looper
	 * thread such as the UI thread.
	 */
	public void saveMedia() {
		if (message == null) {
			AppLogger.logError(tag, "Save file fail: file is null.");
		}
		else {
			Handler uiHandler = new Handler();
			new Thread(new SaveTask(this, uiHandler)).start();
		}
	}

	/**
	 * A null or non-numeric dataType makes parseInt throw, which gives false.
	 */
	public boolean isImage(){
		boolean result = false;
		if (message != null){
			try {
				int dataType = Integer.parseInt(message.dataType);
				// 10 is the image data type
				result = dataType == 10;
			}
			catch (NumberFormatException ignored){}
		}
		return result;
	}

	public boolean isVideo(){
		boolean result = false;
		if (message != null){
			try {
				int dataType = Integer.parseInt(message.dataType);
				// 31 is the video data type
				result = dataType == 31;
			}
			catch (NumberFormatException ignored){}
		}
		return result;
	}

	/**
	 * True when the message found by fileId has a delete time; a null or empty message id gives
	 * false.
	 */
	public boolean hasSavedPath(){
		boolean result = false;
		if (message != null){
			ContactDatabase db = ContactDatabase.getInstance(context);
			String messageId = db.getMessageIdByFileId(message.fileId);
			if (messageId != null && !messageId.isEmpty()){
				result = db.hasDeleteTime(messageId);
			}
		}
		return result;
	}

	public boolean hasTempFile(){
		boolean result = false;
		if (message != null){
			File tmpFile = getTempFile(message);
			if (tmpFile != null && tmpFile.exists() && tmpFile.length() > 0){
				result = true;
			}
		}
		return result;
	}
}
