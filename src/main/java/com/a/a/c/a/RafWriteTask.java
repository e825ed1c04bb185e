/*
 * Appends one entry to a RafLogStore on its executor thread while holding the store's write lock.
 * When the file already holds maxLines whole records, the oldest record is deleted first. The
 * entry is stored as a LogRecord built from its header JSON and its own JSON.
 */
package com.a.a.c.a;

import com.drasarex.sdk.log.LogEntry;
import com.drasarex.sdk.log.Logger;

import java.io.RandomAccessFile;

class RafWriteTask implements Runnable {
    final RafLogStore store;
    final LogEntry entry;
    
    RafWriteTask(RafLogStore store, LogEntry entry) {
        this.store = store;
        this.entry = entry;
    }
    
    @Override
    public void run() {
        store.writeLock.lock();
        
        RandomAccessFile raf = null;
        try {
            raf = store.openFile();
            
            long rafLength = raf.length();
            // Integer division counts whole records: with maxLines 500, a length of 551,000 bytes
            // is 500 records, so one is deleted. deleteLines takes the same write lock again
            // reentrantly.
            if (rafLength / LogRecord.getRecordLength() >= store.maxLines) {
                store.deleteLines(1);
            }
            
            LogRecord logRecord = new LogRecord(entry.getHeader().toJson(), entry.toJson());
            // writeTo closes raf; the close in finally is then a no-op.
            logRecord.writeTo(raf);
        } catch (Exception e) {
            Logger.debug("RAFInternalHelper: Error when when write log " + e);
        } finally {
            try {
                raf.close();
            } catch (Exception e) {
            }
            
            store.writeLock.unlock();
        }
    }
}
