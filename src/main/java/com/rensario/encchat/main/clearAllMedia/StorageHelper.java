/*
 * Resolves, measures, formats and deletes attachment files kept under DataAccessUtil.ROOT_DIR on
 * external storage, in separate image, audio and video folders. A type code from getMediaType
 * picks the folder in both getSizeOfMedia and deleteGroup: 4 images, 7 audio, 8 video.
 * ManageStorage and MediaAdapter share one instance.
 */
package com.rensario.encchat.main.clearAllMedia;

import android.content.Context;
import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.ContactDatabase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class StorageHelper {

	private static StorageHelper instance = null;

	private final File externalStorage = Environment
			.getExternalStorageDirectory();

	private final String sendFolder = "send";
	private final String audioPath = DataAccessUtil.ROOT_DIR
			+ "EncChat Audio/";
	private final String imagePath = DataAccessUtil.ROOT_DIR
			+ "EncChat Images/";
	private final String videoPath = DataAccessUtil.ROOT_DIR
			+ "EncChat Video/";

	private Context context;

	private StorageHelper(Context context) {
		this.context = context;
	}

	/**
	 * The first call creates the instance with that caller's application context; later calls
	 * return it and ignore their argument.
	 */
	public static StorageHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (StorageHelper.class) {
				if (instance == null) {
					instance = new StorageHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Decides by substring: a name containing .mp3 gives 7, else one containing .mp4 or VID_ gives
	 * 8, any other name gives 4; e.g. VID_1.3gp gives 8.
	 */
	public int getMediaType(String systemFileName) {
		int result = 0;
		if (systemFileName.contains(".mp3")) {
			result = 7;
		} else if (systemFileName.contains(".mp4") || systemFileName.contains("VID_")) {
			result = 8;
		} else {
			result = 4;
		}
		return result;
	}

	/**
	 * The path is external storage, then ROOT_DIR, the type's folder and the name.
	 */
	public long getSizeOfMedia(int type, String systemFileName) {
		long size = 0;
		File file = null;
		switch (type) {
		case 4:
			file = new File(Environment.getExternalStorageDirectory(),
					DataAccessUtil.ROOT_DIR + "EncChat Images/"
							+ systemFileName);
			break;
		case 8:
			file = new File(Environment.getExternalStorageDirectory(),
					DataAccessUtil.ROOT_DIR + "EncChat Video/"
							+ systemFileName);
			break;
		case 7:
			file = new File(Environment.getExternalStorageDirectory(),
					DataAccessUtil.ROOT_DIR + "EncChat Audio/"
							+ systemFileName);
			break;
		}
		size = getFileSize(file);
		return size;
	}

	public long getFileSize(File file) {
		long size = 0;
		// Directories are summed recursively over their children.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children) {
				size += getFileSize(child);
			}
		} else {
			size = file.length();
		}
		return size;
	}

	public String formatSize(long size) {
		String result = "0";
		if (size <= 0) {
			return result;
		} else {
			String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			// digitGroups is the power of 1024 at or below size: 1536 gives a log ratio near 1.06,
			// so 1, and the text 1.5 KB; 500 gives 0 and 500 B.
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			DecimalFormat format = new DecimalFormat("#,##0.#");
			result = format.format(size / Math.pow(1024, digitGroups)) + " "
					+ units[digitGroups];
			return result;
		}
	}

	public void deleteGroup(MediaGroup group) {
		ArrayList<MediaFile> files = group.getFiles();
		for (int i = 0; i < files.size(); i++) {
			MediaFile file = files.get(i);
			switch (file.getType()) {
			case 4:
				// Images
				deleteMedia(file.getSystemFileName(), imagePath, file.getJid(), file.getFileId());
				break;
			case 7:
				// Audio
				deleteMedia(file.getSystemFileName(), audioPath, file.getJid(), file.getFileId());
				break;
			case 8:
				// Video
				deleteMedia(file.getSystemFileName(), videoPath, file.getJid(), file.getFileId());
				break;
			}
		}
	}

	public void deleteMedia(String fileName, String folderPath, String jid, String fileId) {
		File tempFile = new File(externalStorage, folderPath + fileName);
		// Also removes a copy named with send appended directly, e.g. a.jpg and a.jpgsend, then
		// marks the file deleted in the database whether or not either existed.
		File sendFile = new File(externalStorage, folderPath + fileName + sendFolder);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		if (sendFile.exists()) {
			sendFile.delete();
		}
		ContactDatabase.getInstance(context).markFileDeleted(jid, fileId);
	}
}
