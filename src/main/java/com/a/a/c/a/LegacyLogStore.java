/*
 * Keeps log lines as newline-separated text in a file under the external storage directory, and
 * tracks the file's line count in logCount. A cache of up to 1000 lines from the start of the file
 * sits in memory. writeAsync queues a LegacyWriteTask on a single-thread executor, which trims the
 * store and then calls appendLine. readLines serves lines from the cache, loading it from the file
 * when it is empty. deleteLines removes the same leading lines from both the cache and the file.
 * The constructor counts the existing lines, and if the file is larger than 3 MB it empties it
 * instead.
 */
package com.a.a.c.a;

import android.os.Environment;

import com.drasarex.sdk.log.LogEntry;
import com.drasarex.sdk.log.LogHeader;
import com.drasarex.sdk.log.Logger;
import com.drasarex.sdk.log.MemoryLogStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Deprecated
public class LegacyLogStore implements LogStore {
	protected static final String TAG = "LogInternalHelperImpl";
	/**
	 * 1024 * 1024 * 3 = 3,145,728 bytes; countLines empties any file longer than this when the
	 * store is built.
	 */
	protected final static int MAX_FILE_BYTES = 1024 * 1024 * 3;

	/**
	 * LegacyWriteTask compares logCount against this bound before each append.
	 */
	protected int maxLogs;
	/**
	 * Set by countLines, clearAll and deleteLines, and raised by LegacyWriteTask after each
	 * successful append.
	 */
	protected int logCount = 0;
	protected String fileName;
	/**
	 * Filled only by loadBuffer when empty and trimmed from the front by dropFromBuffer;
	 * appendLine does not add to it, so lines written after a load show up only after the cache
	 * empties and is reloaded.
	 */
	protected ArrayList<String> buffer;
	protected final int bufferLimit = 1000;
	/**
	 * The write lock guards every change to buffer in dropFromBuffer, clearBuffer and loadBuffer.
	 */
	protected final ReadWriteLock rwLock = new ReentrantReadWriteLock();
	protected final Lock readLock = rwLock.readLock();
	protected final Lock writeLock = rwLock.writeLock();
	/**
	 * One worker thread, so queued write tasks run one at a time in submission order.
	 */
	protected ExecutorService executor;

	public LegacyLogStore(String fileName, int maxLogs) {
		this.fileName = fileName;
		this.maxLogs = maxLogs;

		// buffer must exist before countLines, because its oversize branch reaches clearBuffer
		// through clearAll.
		buffer = new ArrayList<String>(bufferLimit);
		this.logCount = countLines();

		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Synchronized on the store, the same monitor as readLines, deleteLines and readLogs. A
	 * failure to create the file is only logged and the write is still attempted; the result is
	 * false only if opening or writing throws.
	 */
	synchronized boolean appendLine(String line) {
		File file = new File(getFilePath());
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException ioe) {
				Logger.debug("Error: " + ioe);
			}
		}

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file, true));
			bw.append(line);
			Logger.debug("Wrote log: " + line);
			bw.newLine();
			// Closing flushes the line; the second close in finally has no effect on a closed
			// writer.
			bw.close();
		} catch (IOException ioe) {
			return false;
		} finally {
			try {
				if (bw != null)
					bw.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	/**
	 * A missing or unreadable file gives the count reached so far, usually 0, because the
	 * exception is swallowed.
	 */
	private int countLines() {
		File file = new File(getFilePath());
		if (file.length() > MAX_FILE_BYTES) {
			Logger.debug("File length is more than 3MB, created new file");
			clearAll();

			return 0;
		}

		BufferedReader reader = null;
		int lines = 0;
		try {
			reader = new BufferedReader(new FileReader(getFilePath()));
			while (reader.readLine() != null)
				lines++;
			reader.close();
		} catch (Exception ioe) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}

		Logger.debug(TAG + " Log amount when start app: " + lines);
		return lines;
	}

	/**
	 * The result of createNewFile is ignored, so this returns true whenever it does not throw.
	 */
	private synchronized boolean recreateFile(String filePath) {
		File oldFile = new File(filePath);
		oldFile.delete();

		try {
			oldFile.createNewFile();

			return true;
		} catch (IOException e) {
		}

		return false;
	}

	/**
	 * Clearing the cache makes the next readLines reload from the now-empty file.
	 */
	final void clearAll() {
		recreateFile(getFilePath());
		this.logCount = 0;

		clearBuffer();
	}

	private String getFilePath() {
		// No separator is inserted, so fileName must supply its own leading one.
		return (Environment.getExternalStorageDirectory().getAbsolutePath() + fileName);
	}

	/**
	 * Removes from the front one line at a time. Asking for more than the cache holds ends at the
	 * IndexOutOfBoundsException: with n = 5 and size 3, three lines go and the fourth remove
	 * throws.
	 */
	private void dropFromBuffer(int numOfLines) {
		writeLock.lock();

		try {
			for (int i = 0; i < numOfLines;) {
				buffer.remove(0);
				i++;
			}
		} catch (IndexOutOfBoundsException e) {
		} finally {
			writeLock.unlock();
		}
	}

	private void clearBuffer() {
		writeLock.lock();

		try {
			buffer.clear();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Reads at most bufferLimit lines from the start of the file. If the file cannot be opened,
	 * the cache stays empty.
	 */
	private void loadBuffer() {
		writeLock.lock();

		File file = new File(getFilePath());
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			int idx = 0;
			String line;
			while ((line = br.readLine()) != null && idx < bufferLimit) {
				buffer.add(line);
				idx++;
			}
		} catch (IOException e) {

		} finally {
			try {
				br.close();
			} catch (Exception e) {
			}
			writeLock.unlock();
		}

		Logger.debug(String.format("Size of buffer after load from file: %d", buffer.size()));
	}

	@Override
	public synchronized ArrayList<String> readLines(int numOfLines) {
		if (buffer.isEmpty()) {
			loadBuffer();
		}

		ArrayList<String> logLines = new ArrayList<String>();
		String sessionId = "";
		for (int i = 0; i < numOfLines && i < buffer.size(); i++) {
			String logLine = buffer.get(i);
			if (logLine == null) {
				break;
			}

			if (logLine.contains("#")) {
				// The header is the text before the first '#'.
				String headerLine = logLine.split("#")[0];
				LogHeader header = LogHeader.parseHeader(headerLine);
				String tmpSessionId = header.getSessionId();
				// Only lines of one session are returned
				if (!sessionId.isEmpty() && !tmpSessionId.equals(sessionId)) {
					break;
				}

				sessionId = tmpSessionId;
			}

			logLines.add(logLine);
		}

		return logLines;
	}

	@Override
	public synchronized void writeAsync(LogEntry logEntry) {
		LegacyWriteTask task = new LegacyWriteTask(this, logEntry);
		executor.execute(task);
	}

	@Override
	public final boolean isEmpty() {
		BufferedReader br = null;
		boolean empty = true;
		try {
			br = new BufferedReader(new FileReader(getFilePath()));
			empty = br.readLine() == null;
			br.close();
		} catch (Exception e) {
			empty = true;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
		}

		return empty;
	}

	@Override
	public synchronized void deleteLines(int numOfLines) {
		dropFromBuffer(numOfLines);

		Logger.debug(String.format("Size of buffer after delete %d line: %d", numOfLines, buffer.size()));

		ArrayList<String> remaining = new ArrayList<String>();
		File file = new File(getFilePath());

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));

			for (int i = 0; i < numOfLines; i++) {
				// readLine returns null past the end, so a count larger than the file leaves
				// nothing remaining.
				br.readLine();
			}

			String line;
			while ((line = br.readLine()) != null) {
				remaining.add(line);
			}

			br.close();

			recreateFile(getFilePath());
			for (String logLine : remaining) {
				this.appendLine(logLine);
			}

			// The count is reset from the lines actually kept, not reduced by numOfLines.
			this.logCount = remaining.size();
			Logger.debug("LogInternalHelperImpl LogCounter is " + this.logCount);
		} catch (Exception e) {
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public synchronized MemoryLogStore readLogs(int maxLogs) {
		ArrayList<String> lines = readLines(maxLogs);
		MemoryLogStore memoryLogStore = new MemoryLogStore();

		for (String line : lines) {
			LogEntry logEntry = LogEntry.fromLogLine(line);
			memoryLogStore.countLine();
			if (logEntry != null) {
				memoryLogStore.add(logEntry);
			}
		}

		return memoryLogStore;
	}
}
