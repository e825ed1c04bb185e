/*
 * Common contract of LegacyLogStore and RafLogStore: read, queue, test, delete and parse stored
 * log lines.
 */
package com.a.a.c.a;

import com.drasarex.sdk.log.LogEntry;
import com.drasarex.sdk.log.MemoryLogStore;

import java.util.ArrayList;

public interface LogStore {
    
    public ArrayList<String> readLines(int maxLines);
    
    public void writeAsync(LogEntry logEntry);

    public boolean isEmpty();
    
    public void deleteLines(int numOfLines);
    
    public MemoryLogStore readLogs(int maxLines);
    
}
