package com.drasarex.sdk.log;

import com.a.a.a.SotoPrefs;

import java.util.ArrayList;
import java.util.List;

public class MemoryLogStore implements LogStore {

    protected List<LogEntry> logs = new ArrayList<LogEntry>();
    /**
     * Store lines read for this batch, those that did not parse into an entry included, and the
     * count reached at each entry, so a shortened batch still knows the lines it spans.
     */
    protected int lineCount = 0;
    protected List<Integer> lineCounts = new ArrayList<Integer>();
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
            lineCount = lineCounts.get(logs.size() - 1);
        }

        return logs;
    }

    @Override
    public void add(LogEntry log) {
        logs.add(log);
        lineCounts.add(lineCount);
    }

    /**
     * Counts one more store line read for this batch, whether or not it parsed.
     */
    public void countLine() {
        lineCount++;
    }

    public int getLineCount() {
        return lineCount;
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
