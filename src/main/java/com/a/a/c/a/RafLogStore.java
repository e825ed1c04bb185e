/*
 * Keeps log entries as fixed-length LogRecord records of 1102 bytes in a file under the external
 * storage directory. The constructor creates the file if it is missing, and deletes it if the
 * first record does not end with '}'. writeAsync queues a RafWriteTask on a single-thread
 * executor; the task holds the write lock, drops the oldest record when the file is full, and
 * appends. readLines reads whole records from the start of the file under the read lock, stopping
 * when the session id changes. deleteLines shifts the remaining records to the front of the file
 * and truncates it.
 */
package com.a.a.c.a;

import android.os.Environment;

import com.a.a.a.StringUtils;
import com.drasarex.sdk.log.LogEntry;
import com.drasarex.sdk.log.LogHeader;
import com.drasarex.sdk.log.Logger;
import com.drasarex.sdk.log.MemoryLogStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RafLogStore implements LogStore {
    protected static final String TAG = "RAFInternalHelper";

    protected String fileName;
    protected int maxLines;

    /**
     * Read lock for readLines and isEmpty; write lock for deleteLines and RafWriteTask. The write
     * lock is reentrant, so RafWriteTask can call deleteLines while already holding it.
     */
    protected ReadWriteLock rwLock = new ReentrantReadWriteLock();
    protected Lock readLock = rwLock.readLock();
    protected Lock writeLock = rwLock.writeLock();
    protected ExecutorService executor;

    /**
     * clearIfInvalid runs before the executor exists, so no write can race with the check.
     */
    public RafLogStore(String fileName, int maxLines) {
        this.fileName = fileName;
        this.maxLines = maxLines;

        createFileIfMissing();
        clearIfInvalid();

        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * <b>Warning:</b> THIS FUNCTION HAS SIDE EFFECTS</br></br> Checks whether
     * the first line in the file is valid by checking if it ends with the
     * character '}'. If not, it will delete the file thus clearing any invalid
     * entries.
     */
    private void clearIfInvalid() {
        // The first record is read in full, with padding and newline, and checked after
        // StringUtils.trimEnd.
        ArrayList<String> lines = this.readLines(1);
        if (lines.size() > 0 && !StringUtils.trimEnd(lines.get(0)).endsWith("}")) {
            // The file is removed, not emptied; the next openFile in "rw" mode creates it again.
            this.deleteFile();
        }
    }

    private void deleteFile() {
        File file = new File(getFilePath());
        file.delete();
    }

    private void createFileIfMissing() {
        File file = new File(getFilePath());
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Note: Must close RandomAccessFile after done using it!
     * 
     * @return RandomAccessFile
     * @throws FileNotFoundException
     */
    final RandomAccessFile openFile() throws FileNotFoundException {
        // Mode "rw" creates the file if it is absent.
        return new RandomAccessFile(getFilePath(), "rw");
    }

    private String getFilePath() {
        return (Environment.getExternalStorageDirectory().getAbsolutePath() + fileName);
    }

    @Override
    public ArrayList<String> readLines(int numOfLines) {
        readLock.lock();

        ArrayList<String> logLines = new ArrayList<String>();
        RandomAccessFile raf = null;
        try {
            raf = openFile();
            byte[] readArray = new byte[LogRecord.getRecordLength()];
            String sessionId = "";
            for (int i = 0; i < numOfLines && (raf.read(readArray)) != -1; i++) {
                String logLine = new String(readArray);
                if (logLine.contains("#")) {
                    String headerLine = logLine.split("#")[0];
                    LogHeader header = LogHeader.parseHeader(headerLine);
                    
                    if (header == null) {
                        Logger.debug("Header is null, illegal state");
                        continue;
                    } 
                    
                    String tmpSessionId = header.getSessionId();
                    if (tmpSessionId == null) {
                        Logger.debug("tmpSessionID is null, illegal state");
                        continue;
                    }
                    
                    // Only lines of one session are returned
                    if (!sessionId.isEmpty() && !tmpSessionId.equals(sessionId)) {
                        break;
                    }
                    
                    logLines.add(logLine);
                    sessionId = tmpSessionId;
                }
            }
        } catch (IndexOutOfBoundsException e) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
            // The unlock is in finally, so it runs on every path, including a swallowed exception.
            readLock.unlock();
        }

        return logLines;
    }

    @Override
    public void writeAsync(LogEntry logEntry) {
        RafWriteTask task = new RafWriteTask(this, logEntry);
        executor.execute(task);
    }

    @Override
    public boolean isEmpty() {
        readLock.lock();

        BufferedReader br = null;
        boolean empty = true;
        try {
            br = new BufferedReader(new FileReader(getFilePath()));
            empty = br.readLine() == null;
        } catch (Exception e) {
        } finally {
            try {
                br.close();
            } catch (Exception e) {
            }
            readLock.unlock();
        }

        return empty;
    }

    @Override
    public void deleteLines(int numOfLines) {
        Logger.debug("Request to delete: " + numOfLines);

        writeLock.lock();

        long startTime = System.currentTimeMillis();

        RandomAccessFile raf = null;
        try {
            raf = openFile();
            long rafLength = raf.length();

            if (rafLength == 0) {
                // The early return still runs finally, which releases the write lock.
                return;
            }

            long newRafLength = rafLength - (LogRecord.getRecordLength() * numOfLines);
            if (newRafLength < 0) {
                newRafLength = 0;
            }

            int numOfLinesCopied = 200;

            int len = LogRecord.getRecordLength() * numOfLinesCopied;
            long readIndex = LogRecord.getRecordLength() * numOfLines;
            long writeIndex = 0;

            byte[] buf = new byte[len];

            // Move the remaining records to the front of the file in blocks
            long flpLoopCount = 0;
            // When every record is deleted, newRafLength is 0, the copy is skipped, and the file
            // is just truncated.
            while (newRafLength > 0 && writeIndex < newRafLength) {
                flpLoopCount++;

                raf.seek(readIndex);
                raf.read(buf);
                readIndex = raf.getFilePointer();

                raf.seek(writeIndex);
                raf.write(buf);
                writeIndex = raf.getFilePointer();
            }

            raf.setLength(newRafLength);

            raf.close();
            
            long timeTaken = System.currentTimeMillis() - startTime;
            Logger.debug("Delete lines cost: " + timeTaken * 1.0 / 1000 + ", loop steps: " + flpLoopCount);

        } catch (Exception e) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
            writeLock.unlock();
        }
    }

    @Override
    public MemoryLogStore readLogs(int page) {
        ArrayList<String> lines = readLines(page);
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
