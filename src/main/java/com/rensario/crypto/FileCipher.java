/*
 * Encrypts or decrypts one file in storage with AES-CBC, streaming it in 1024-byte chunks and
 * reporting through overridable hooks. A caller first sets the input and output locations with one
 * of the init methods and then calls processFile. processFile opens both streams and sizes the
 * progress count; it then either writes a fresh IV followed by the ciphertext or reads that IV
 * back from the start of the file. The file and stream fields are shared by the open, close and
 * process methods and are set back to null after each run. Static helpers create the storage
 * directories and copy bundled assets into storage.
 */
package com.rensario.crypto;

import android.content.Context;
import android.os.Environment;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCipher extends CryptoUtils {

	public static final int BUFFER_SIZE = 1024;
	public static final String ASSET_SUBDIR = "ori/";
	public static final String BASE_DIR = DataAccessUtil.ROOT_DIR;
	/**
	 * getProgress maps the work done onto 5 to 95: for example, 3 of 10 chunks gives 5 + 90 * 3 /
	 * 10 = 32.
	 */
	private static final int PROGRESS_RANGE = 90;
	private static final int PROGRESS_OFFSET = 5;

	/**
	 * Paths relative to BASE_DIR; openInput appends fileName straight to relativeDir, while
	 * openOutput adds a slash after outDir when it lacks one.
	 */
	public String relativeDir = null;
	public String fileName = "";
	public String outDir = "";
	public String outFileName = "";

	private Context context;
	private AesKey key;

	/**
	 * Chunks expected and chunks read so far, both reset by initProgress at the start of each run.
	 */
	private int totalUnits = 0;
	private int doneUnits = 0;
	File outputFile = null;
	BufferedOutputStream bufferedOut = null;
	CipherOutputStream cipherOut = null;
	FileChannel outChannel = null;

	File inputFile = null;
	BufferedInputStream bufferedIn = null;
	FileChannel inChannel = null;
	CipherInputStream cipherIn = null;

	public FileCipher(Context context, AesKey key) {
		this.context = context;
		this.key = key;
	}

	/**
	 * Copies an asset into BASE_DIR + "ori/" on external storage and replaces any existing file
	 * there. An error is stored, both streams are closed, and the error is then rethrown as an
	 * IOException.
	 */
	public static void copyAssetToLocal(Context aContext, String aFilename) throws IOException {
		InputStream inputStream = null;
		ensureSubDir(ASSET_SUBDIR);
		inputStream = aContext.getAssets().open(aFilename);
		File downloadDir = new File(Environment.getExternalStorageDirectory(), BASE_DIR + ASSET_SUBDIR
				+ aFilename);

		FileOutputStream fileOS = null;
		IOException failure = null;

		try {
			int readBytes = 0;
			byte[] buffer = new byte[2048];

			if (downloadDir.exists()) {
				downloadDir.delete();
			}
			if (!downloadDir.exists() && downloadDir.createNewFile()) {
				fileOS = new FileOutputStream(downloadDir);

				while ((readBytes = inputStream.read(buffer)) > 0) {
					fileOS.write(buffer, 0, readBytes);
				}
				fileOS.flush();
				fileOS.close();
			}
		}
		catch (Exception e) {
			AppLogger.logError("TestClass", "transferFileFromAssetsToLocal:" + e);
			failure = (e instanceof IOException) ? (IOException) e : new IOException(e);
		}
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		catch (Exception e) {
		}
		try {
			if (fileOS != null) {
				fileOS.close();
			}
		}
		catch (Exception e) {
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Runs ensureBaseDir first; returns false only when an exception is thrown, not when mkdirs
	 * merely reports failure.
	 */
	public static boolean ensureSubDir(String subDir) {
		boolean ret = true;
		ensureBaseDir();
		try {
			File dir = new File(DataAccessUtil.storageOf(subDir), BASE_DIR + subDir);
			if (!dir.exists()) {
				dir.mkdirs();
				DataAccessUtil.createNoMediaFile(dir);
			}
		}
		catch (Exception e) {
			ret = false;
			AppLogger.logError("DataAccessUtil", "checkSubDir:e:" + e);
		}

		return ret;
	}
	
	/**
	 * createNoMediaFile runs only when mkdirs actually created the directory.
	 */
	public static boolean ensureBaseDir() {
		boolean ret = true;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), BASE_DIR);
			if (!dir.exists()) {
				if(dir.mkdirs()){
					DataAccessUtil.createNoMediaFile(dir);
				}
			}
		}
		catch (Exception e) {
			ret = false;
			AppLogger.logError("DataAccessUtil", "checkCodeDir:e:" + e);
		}

		return ret;
	}

	/**
	 * Counts 1024-byte chunks, rounding up: 2500 bytes give (2500 + 1023) / 1024 = 3. Any size
	 * under 1024, including 0, gives 1, so totalUnits is never zero after this runs.
	 */
	private void initProgress() {
		totalUnits = 0;
		doneUnits = 0;
		long fileSize = inputFile.length();
		if (fileSize < BUFFER_SIZE) {
			totalUnits = 1;
		}
		else {
			totalUnits = (int) ((fileSize + BUFFER_SIZE - 1) / BUFFER_SIZE);
		}
		AppLogger.logInfo("FileEncryptionLogic", "initProgressCalculation:" + totalUnits);
	}

	private void advanceProgress() {
		doneUnits++;
		onProgress();
	}

	/**
	 * Creates the directory and deletes an existing file; FileOutputStream then creates the file,
	 * or truncates it if the delete failed.
	 */
	private void openOutput() throws IOException {
		outputFile = new File(DataAccessUtil.storageOf(outDir), BASE_DIR + outDir
				+ (outDir.endsWith("/") ? "" : "/") + outFileName);

		ensureSubDir(outDir);

		if (outputFile.exists()) {
			outputFile.delete();
		}
		else if (!outputFile.exists()) {
			outputFile.createNewFile();
		}
		bufferedOut = new BufferedOutputStream(new FileOutputStream(outputFile));
	}

	/**
	 * Each close sits in its own try so that one failure doesn't stop the rest, and every field
	 * ends up null for the next run.
	 */
	private void closeOutput() {
		try {
			if (outputFile != null) {
				outputFile = null;
			}
		}
		catch (Exception e) {
		}
		outputFile = null;

		try {
			if (bufferedOut != null) {
				bufferedOut.flush();
				bufferedOut.close();
				bufferedOut = null;
			}
		}
		catch (Exception e) {
		}

		bufferedOut = null;

		try {
			if (outChannel != null) {
				outChannel.close();
				outChannel = null;
			}
			outChannel = null;
		}
		catch (Exception e) {
		}

		outChannel = null;

		try {
			if (cipherOut != null) {
				cipherOut.flush();
				cipherOut.close();
				cipherOut = null;
			}
		}
		catch (Exception e) {
		}
		cipherOut = null;
	}

	/**
	 * A missing input file throws FileNotFoundException, which processFile catches and reports as
	 * failure.
	 */
	private void openInput() throws FileNotFoundException {
		inputFile = new File(DataAccessUtil.storageOf(relativeDir), BASE_DIR + relativeDir + fileName);
		bufferedIn = new BufferedInputStream(new FileInputStream(inputFile));
	}

	private void closeInput() {
		try {
			if (inputFile != null) {
				inputFile = null;
			}
		}
		catch (Exception e) {
		}
		inputFile = null;

		try {
			if (bufferedIn != null) {
				bufferedIn.close();
				bufferedIn = null;
			}
		}
		catch (Exception e) {
		}

		bufferedIn = null;

		try {
			if (inChannel != null) {
				inChannel.close();
				inChannel = null;
			}
			inChannel = null;
		}
		catch (Exception e) {
		}

		inChannel = null;

		try {
			if (cipherIn != null) {
				cipherIn.close();
				cipherIn = null;
			}
		}
		catch (Exception e) {
		}
		cipherIn = null;
	}

	/**
	 * Gets the relative paths by removing the external storage root plus BASE_DIR from each parent
	 * path as plain text. relativeDir gets a trailing slash and outDir doesn't, because openOutput
	 * adds one. createNoMediaFile runs only on parent directories that mkdirs created.
	 */
	public void initFromFiles(String inputFilePath, String outputFilePath) {
		File iFile = new File(inputFilePath);
		File oFile = new File(outputFilePath);
		if (iFile.getParentFile().mkdirs()) {
			DataAccessUtil.createNoMediaFile(iFile.getParentFile());
		}
		if (oFile.getParentFile().mkdirs()) {
			DataAccessUtil.createNoMediaFile(oFile.getParentFile());
		}
		relativeDir = iFile.getParent().replace(Environment.getExternalStorageDirectory()+BASE_DIR,"")+ "/";
		fileName = iFile.getName();
		outDir = oFile.getParent().replace(Environment.getExternalStorageDirectory()+BASE_DIR,"");
		outFileName = oFile.getName();
	}

	/**
	 * Derives the input the same way as initFromFiles, but takes the output directory and name as
	 * given, relative to BASE_DIR.
	 */
	public void initFromFile(String inputFilePath, String outputDirectory, String outputFileName) {
		File iFile = new File(inputFilePath);
		if (iFile.getParentFile().mkdirs()) {
			DataAccessUtil.createNoMediaFile(iFile.getParentFile());
		}
		relativeDir = iFile.getParent().replace(Environment.getExternalStorageDirectory()+BASE_DIR,"")+ "/";
		fileName = iFile.getName();
		outDir = outputDirectory;
		outFileName = outputFileName;
		AppLogger.logInfo("FileEncryptionLogic", "init:" + relativeDir + ":" + fileName + ":" + outputDirectory + ":"
				+ outputFileName);
	}

	/**
	 * relativeInputDirectory must end with a separator, because openInput adds none.
	 */
	public void initParts(String relativeInputDirectory, String inputFileName, String outputDirectory, String outputFileName) {
		AppLogger.logInfo("FileEncryptionLogic", "init:" + relativeInputDirectory + ":" + inputFileName + ":" + outputDirectory + ":"
				+ outputFileName);
		relativeDir = relativeInputDirectory;
		fileName = inputFileName;
		outDir = outputDirectory;
		outFileName = outputFileName;
	}

	/**
	 * Returns true only after the output stream has been written and closed. Any exception is
	 * logged and leaves the local result null, which leads to onError("UNKNOWN") and false. Both
	 * sides are closed in every case before a hook runs.
	 */
	public boolean processFile(CryptoDirection mode) {
		// This local String hides the outputFile field, so the File has to be reached as
		// this.outputFile.
		String outputFile = null;
		try {
			openInput();
			openOutput();
			initProgress();

			AppLogger.logInfo("FileEncryptionLogic", "begin:mode:" + mode);
			AppLogger.logInfo("FileEncryptionLogic", "begin:inputFile:" + inputFile.getAbsolutePath());
			AppLogger.logInfo("FileEncryptionLogic", "begin:outputFile:" + this.outputFile.getAbsolutePath());

			SecretKeySpec sks = new SecretKeySpec(key.getKey(), "AES");
			Cipher cipher = CryptoUtils.newAesCipher();
			int ivByteCount = cipher.getBlockSize();
			IvParameterSpec ivSpec;
			byte[] iv_bytes;

			switch (mode) {
			case Encrypt:
				ivSpec = generateIvSpec(ivByteCount);
				iv_bytes = ivSpec.getIV();
				AppLogger.logInfo("FileEncryptionLogic", "ivByte:Encrypt:"	+ base64Encode(iv_bytes) + ":" + iv_bytes.length);

				AppLogger.logInfo("FileEnctyptionLogic", "FileSize:" + inputFile.length());

				// The IV is written raw before bufferedOut is wrapped, so the file holds the IV
				// and then the ciphertext, the same layout aesCrypt returns.
				bufferedOut.write(iv_bytes, 0, iv_bytes.length);

				cipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);

				int readInt = -1;
				byte[] buffer = new byte[BUFFER_SIZE];
				cipherOut = new CipherOutputStream(bufferedOut, cipher);
				while ((readInt = bufferedIn.read(buffer)) != -1) {
					// Progress advances once per read of up to 1024 bytes, in step with the chunk
					// count from initProgress.
					advanceProgress();
					cipherOut.write(buffer, 0, readInt);
				}
				cipherOut.flush();
				// Closing the cipher stream runs the final cipher step, which writes the last
				// padded block; without it the file would end early.
				cipherOut.close();
				outputFile = this.outputFile.getAbsolutePath();
				break;
			case Decrypt:

				// The first block-size bytes are read as the IV, the layout the Encrypt branch
				// writes; the rest of bufferedIn is ciphertext.
				byte[] iv = new byte[ivByteCount];
				if (bufferedIn.read(iv) != -1) {

				}

				IvParameterSpec param = new IvParameterSpec(iv, 0, ivByteCount);
				AppLogger.logInfo("FileEncryptionLogic", "begin:ivSpec***:" + base64Encode(param.getIV()) + ":"
						+ inputFile.length() + ":" + bufferedIn.available());
				cipher.init(Cipher.DECRYPT_MODE, sks, param);

				cipherIn = new CipherInputStream(bufferedIn, cipher);
				byte[] buffOut = new byte[BUFFER_SIZE];
				int readBytes = 0;
				while ((readBytes = cipherIn.read(buffOut)) != -1) {
					advanceProgress();
					bufferedOut.write(buffOut, 0, readBytes);
				}
				bufferedOut.flush();
				bufferedOut.close();
				outputFile = this.outputFile.getAbsolutePath();
				break;
			}

		}
		catch (Exception ex) {
			AppLogger.logError("FileEncryptionLogic", "begin:e:" + ex);
			AppLogger.logInfo("FileEncryptionLogic", "mode: " + mode);
		}
		closeOutput();
		closeInput();

		if (outputFile != null) {
			onFileReady(outputFile);
			return true;
		}
		else {
			onError("UNKNOWN");
			return false;
		}
	}

	/**
	 * Needs initProgress to have run, because totalUnits stays 0 until then.
	 */
	public int getProgress() {
		return PROGRESS_OFFSET + (PROGRESS_RANGE * doneUnits / totalUnits);
	}

	// Hooks meant to be overridden, e.g. for progress bar event handlers.
	public void onBegin() {
	}

	public void onProgress() {
	}

	/**
	 * processFile passes the output's absolute path once both streams are closed.
	 */
	public void onFileReady(String file) {
	}

	/**
	 * processFile passes "UNKNOWN" for every failure.
	 */
	public void onError(String error) {
	}

}
