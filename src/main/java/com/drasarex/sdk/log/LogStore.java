package com.drasarex.sdk.log;

import java.util.List;

public interface LogStore {
    /**
     * Return a array log
     */
    List<LogEntry> getLogs();

    /**
     * The argument counts entries to drop from the end; it is not an index.
     */
    List<LogEntry> dropLast(int lastIndex);

    /**
     * Push log
     */
    void add(LogEntry log);

    int size();

    String getSessionId();
}
