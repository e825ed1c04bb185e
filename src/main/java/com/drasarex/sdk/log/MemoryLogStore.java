package com.drasarex.sdk.log;

import com.a.a.a.SotoPrefs;

import java.util.ArrayList;
import java.util.List;

public class MemoryLogStore implements LogStore {

    protected List<LogEntry> logs = new ArrayList<LogEntry>();
    @Override
    public List<LogEntry> getLogs() {
        return logs;
    }

    @Override
    public List<LogEntry> dropLast(int lastIndex) {
        // With 10 entries, dropLast(3) keeps the first 7; a count equal to or above the size
        // removes nothing.
        if (logs.size() > lastIndex) {
            logs = logs.subList(0, logs.size() - lastIndex);
        }

        return logs;
    }

    @Override
    public void add(LogEntry log) {
        logs.add(log);
    }

    @Override
    public int size() {
        return logs != null ? logs.size() : 0;
    }

    @Override
    public String getSessionId() {
        // Uses the first entry's session id; an empty store or a headerless first entry falls back
        // to the stored session.
        try {
            LogEntry firstLog = logs.get(0);
            LogHeader header = firstLog.getHeader();
            if (header != null) {
                return header.getSessionId();
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        SotoPrefs sotoPrefs = SotoPrefs.getInstance(Logger.getInstance().getContext());
        return sotoPrefs.getSotoSession();
    }
}
