/*
 * Models one log record that Gson turns into JSON under short keys and back. A stored line is the
 * entry JSON, optionally led by a LogHeader's JSON and the "#" separator. toLogLine writes that
 * form and fromLogLine splits it again, keeping the header out of the entry JSON. The constructor
 * cuts class name, category and message to fixed lengths, and isValid decides whether an entry has
 * every required field.
 */
package com.drasarex.sdk.log;

import android.content.Context;

import com.a.a.a.SotoPrefs;
import com.a.a.a.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LogEntry {
    /**
     * Numeric codes stored under "lvl"; Logger picks one per log method, and nothing shown
     * compares them.
     */
    public static final int LEVEL_CRITICAL = 100;
    public static final int LEVEL_ERROR = 200;
    public static final int LEVEL_ALWAYS = 250;
    public static final int LEVEL_WARNING = 300;
    public static final int LEVEL_INFO = 400;
    public static final int LEVEL_NOTICE = 500;
    public static final int LEVEL_DEBUG = 550;
    public static final int LEVEL_VERBOSE = 600;

    public static final String SEPARATOR = "#";
    public static final int MAX_MESSAGE_LENGTH = 500;
    public static final int MAX_CLASS_NAME_LENGTH = 50;
    public static final int MAX_CATEGORY_LENGTH = 50;
    private static final String TAG = LogEntry.class.getSimpleName();
    /** header **/
    protected transient LogHeader header;

    /**
     * -1 marks a level that was never set, and isValid rejects it.
     */
    @SerializedName("lvl")
    protected int level = -1;
    @SerializedName("cls")
    protected String className;
    @SerializedName("cat")
    protected String category;
    @SerializedName("msg")
    protected String message;
    @SerializedName("lt")
    protected String logTime;

    @SerializedName("ex1")
    protected String extra1;
    @SerializedName("ex2")
    protected String extra2;


    private void setHeader(LogHeader header) {
        this.header = header;
    }

    /**
     * truncate turns null into the text "null", so class name, category, message and logTime are
     * never null after this constructor. The extras are kept unchanged and may be null. A
     * 600-character message keeps its first 500 characters.
     */
    public LogEntry(int level, String className, String category, String message, Long logTime, String extra1, String extra2) {
        this.level = level;
        this.className = truncate(className, MAX_CLASS_NAME_LENGTH);
        this.category = truncate(category, MAX_CATEGORY_LENGTH);
        this.message = truncate(message, MAX_MESSAGE_LENGTH);
        this.logTime = String.valueOf(logTime);
        // extra info
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    /**
     * Load log info from line log
     */
    public static LogEntry fromLogLine(String line) {
        // Returns null for a null line or for entry JSON that fails to parse. Text before the
        // first SEPARATOR is taken as header JSON unless the whole line already reads as a valid
        // entry; if the header fails to parse, the entry is still returned without one.
        LogHeader logHeader = null;
        LogEntry logEntry = null;
        if (line != null) {
            try {
                // The isEntryLine check keeps a bare entry whose own text holds "#", such as the
                // message "id#7", from being cut at that character.
                if (line.contains(SEPARATOR) && !isEntryLine(line)) {
                    int indexOfHeader = line.indexOf(SEPARATOR);
                    String jsonHeader = line.substring(0, indexOfHeader);
                    line = line.substring(indexOfHeader + 1);
                    logHeader = LogHeader.parseHeader(jsonHeader);
                }
                // The entry is returned without an isValid check, so it may lack fields.
                logEntry = LogEntry.fromJson(line);
                if (logEntry != null && logHeader != null) {
                    logEntry.setHeader(logHeader);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.debug(TAG + " Error in createFromLogLine, " + e);
            }
        }
        return logEntry;
    }


    private static boolean isEntryLine(String line) {
        LogEntry entry = LogEntry.fromJson(line);
        return entry != null && entry.isValid();
    }

    /**
     * Keeps the first len characters; for example, a 60-character class name keeps 50.
     */
    private String truncate(String raw, int len) {
        String output = String.valueOf(raw);
        if (output.length() > len) {
            output = output.substring(0, len);
        }
        return output;
    }

    /**
     * Load log from json log
     */
    private static LogEntry fromJson(String json) {
        // Gson returns null for empty input, so the getMessage call below throws; that is caught
        // and null comes back, as it does for malformed JSON.
        String endOfLine = StringUtils.trimEnd(json);
        LogEntry logEntry = null;
        Gson gson = new Gson();
        try {
            logEntry = gson.fromJson(endOfLine, LogEntry.class);
            // An empty message becomes "Unknown", while a missing one stays null and fails
            // isValid.
            if (logEntry.getMessage() != null && logEntry.getMessage().isEmpty()) {
                logEntry.setMessage("Unknown");
            }
        } catch (Exception e) {
            Logger.debug(TAG + ": Error when parse log from json " + e);
        }
        return logEntry;
    }

    /**
     * Gson skips the transient header, so this JSON holds only the entry fields; toLogLine adds
     * the header.
     */
    public String toJson() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * With no header, or an empty header JSON, the line is the entry JSON alone, which fromLogLine
     * reads back through the isEntryLine path.
     */
    public String toLogLine() {
        String json = "";
        if (this.header != null) {
            json = this.header.toJson();
        }
        StringBuilder builder = new StringBuilder();
        if (!json.isEmpty()) {
            builder.append(json);
            builder.append(LogEntry.SEPARATOR);
        }
        builder.append(this.toJson());
        return builder.toString();
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getLevel() {
        return level;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getClassName() {
        return className;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getMessage() {
        return message;
    }

    public final void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getLogTime() {
        return logTime;
    }

    public final void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public final String getExtra1() {
        return extra1;
    }

    /**
     * Returns 32 lowercase hex digits, two per digest byte, or an empty string if MD5 is
     * unavailable; the input bytes use the platform default charset.
     */
    public String md5(String s) {
        String hexDigest = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer result = new StringBuffer();
            for (byte b : messageDigest) {
                // Masking to 0..255 makes a byte of -1 print as "ff".
                result.append(String.format("%02x", b & 0xFF));
            }
            hexDigest = result.toString();
        } catch (NoSuchAlgorithmException ignored) {
        }
        return hexDigest;
    }

    public final String getExtra2() {
        return extra2;
    }

    /**
     * Level, class name, category, message and time must all be set; the extras are optional.
     */
    public boolean isValid() {
        return (this.level != -1) && this.className != null && this.category != null && this.message != null && this.logTime != null;
    }

    public LogHeader getHeader() {
        return this.header;
    }

    /**
     * Replaces any existing header with a new one carrying the session id stored in SotoPrefs. The
     * preferences are reached through Logger's context, so Logger.init must have run first.
     */
    public void attachHeader() {
        this.header = new LogHeader();
        Context context = Logger.getInstance().getContext();
        String sessionId = SotoPrefs.getInstance(context).getSotoSession();
        header.setSessionId(sessionId);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
