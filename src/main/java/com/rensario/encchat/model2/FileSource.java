/*
 * Holds a file, an input stream opened on it and its byte length. The two-argument constructor
 * stores the path and mode, then openStream resolves the path for that mode, sets file and opens
 * it, updating size only when the file exists. The one-argument constructor opens the path as
 * given. In either case getStream returns null when the stream could not be opened.
 */
package com.rensario.encchat.model2;

import android.os.Environment;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.AudioProcessor;
import com.rensario.encchat.chat.ImageProcessor;
import com.rensario.encchat.chat.VideoProcessor;
import com.rensario.ec.encchat.util.img.ImageReducer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileSource {


	private String path;
	/**
	 * Byte length read from the file; openStream leaves it at 0 when no existing file is found.
	 */
	public long size = 0;

	public FileSource(String path) {
		file = new File(path);
		size = file.length();
		try {
			stream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public FileSource(String path, int mode) {
		// mode and path must both be set before openStream runs, because it reads both.
		this.mode = mode;
		this.path = path;
		stream = openStream();
	}

	private int mode = 0;

	// Resolves the file for the current mode and opens it
	private InputStream openStream() {

		String thePath = "";

		// Modes 10, 20, 30 and 60 resolve against external storage, 50 opens the path as given,
		// and 40 opens the copy that ImageReducer.reduceAndSave writes; any other mode leaves file
		// unchanged.
		switch (mode) {

			case 10:
				thePath = AudioProcessor.getCachedAudioPath(path);
				file = new File(Environment.getExternalStorageDirectory(), thePath);
				break;
			case 20:
				thePath = VideoProcessor.localVideoPath(path);
				file = new File(Environment.getExternalStorageDirectory(), thePath);
				break;

			case 30:
				thePath = ImageProcessor.getImagePath(path);
				file = new File(Environment.getExternalStorageDirectory(), thePath);
				break;

			case 40:
				thePath = path;
				file = new File(path);
				file = new File(ImageReducer.reduceAndSave(file, "EncChat Timeline/", "Tl_Images.jpg"));
				break;

			case 50:
				thePath = path;
				file = new File(path);
				break;

			case 60:
				thePath = path;
				file = new File(Environment.getExternalStorageDirectory(), thePath);
				break;

			default:
				break;
		}

		AppLogger.logInfo("FileObj", "generateInputStream:" + mode + ":" + thePath);
		AppLogger.logInfo("FileObj", "generateInptuStream:" + file.getAbsolutePath());

		try {
			// A stream is returned only for an existing file; otherwise the result is null and
			// size is not updated.
			if (file.exists()) {
				size = file.length();
				return new FileInputStream(file);
			}
		} catch (Exception e) {
			AppLogger.logError("FileObj", "generateInputStream:e:" + e);
		}

		return null;
	}

	private InputStream stream;
	private File file;

	public InputStream getStream() {
		return stream;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Casts the long size to int, so a length above Integer.MAX_VALUE wraps to a wrong value.
	 */
	public int getSize() {
		return (int) size;
	}
}
