/*
 * Runs one queued write of LegacyLogStore on its executor thread, trimming the store before the
 * append and counting the line only if the append succeeds.
 */
package com.a.a.c.a;

import com.drasarex.sdk.log.LogEntry;
import com.drasarex.sdk.log.Logger;

class LegacyWriteTask implements Runnable {
    final LegacyLogStore store;
    final LogEntry entry;
    
    LegacyWriteTask(LegacyLogStore store, LogEntry entry) {
        this.store = store;
        this.entry = entry;
    }
    
    @Override
    public void run() {
        // When exactly full, the oldest half goes: maxLogs 100 gives deleteLines(50), leaving 50.
        // Above the bound, the whole file is cleared.
        if (store.logCount == store.maxLogs) {
            store.deleteLines(store.maxLogs / 2);
        } else if (store.logCount > store.maxLogs) {
            store.clearAll();
        }

        boolean writeSuccess = store.appendLine(entry.toLogLine());
        if (writeSuccess) {
            store.logCount += 1;
        }

        Logger.debug("LogInternalHelperImpl LogCounter is " + store.logCount);
    }
}
