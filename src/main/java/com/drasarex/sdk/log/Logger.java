/*
 * Acts as the library's entry point, keeping all state in static fields shared by every caller,
 * while getInstance hands out one lazily created object for the instance methods. init must run
 * first: it stores the context and config, saves a new session id in SotoPrefs and sets enabled,
 * and until then every log call, submitFirstLog, enable and disable do nothing. Each log method
 * checks its level threshold and wraps its arguments in a LogEntry stamped with the current time.
 * send then passes valid entries to the config's sender when the config's own enabled flag allows.
 */
package com.drasarex.sdk.log;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.a.a.b.LogPusher;
import com.a.a.a.SotoPrefs;

import java.io.File;
import java.util.UUID;

public class Logger {
    protected static Context context;
    protected static LogConfig config;
    public static final int LEVEL_MINIMAL = 1;
    public static final int LEVEL_LOW = 2;
    public static final int LEVEL_MEDIUM = 3;
    public static final int LEVEL_HIGH = 4;
    private static Logger instance;
    protected static boolean enabled = false;
    /**
     * Starts at LEVEL_LOW; setLevel changes it for every caller.
     */
    protected static int level = LEVEL_LOW;

    private Logger() {

    }

    /**
     * Synchronized so two threads cannot both see null and create two instances.
     */
    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
            return instance;
        }
        return instance;
    }

    public static void init(Context context, LogConfig config) {
        Logger.context = context;
        Logger.config = config;
        SotoPrefs sotoPrefs = SotoPrefs.getInstance(context);
        // Each init call replaces the stored session id, so entries logged afterwards carry the
        // new one in their header.
        sotoPrefs.setSotoSession(generateSessionId());
        Logger.getInstance();
        enabled = true;
    }

    /**
     * The config's enabled flag, switched by enable and disable, is checked here for every entry;
     * invalid entries are only reported through debug.
     */
    private void send(LogEntry entry) {
        boolean sotoEnable = Logger.getInstance().getConfig().isEnabled();
        if (sotoEnable) {
            if (entry.isValid()) {
                entry.attachHeader();
                config.getSender().writeAsync(entry);
            } else {
                debug("Invalid log: " + entry);
            }
        }
    }

    /**
     * Prints to standard output only once a config is set and its debug mode is on, so calls
     * before init are silent.
     */
    public static void debug(String message) {
        if (config != null) {
            if (config.isDebugMode()) {
                System.out.println("SOTO_LIB [" + Thread.currentThread() +"]: " + message);
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    // random UUID followed by the current time, upper-cased
    private static String generateSessionId() {
        // Produces a 36-character UUID, an underscore and the millisecond clock, with the UUID's
        // hex letters in upper case.
        return (UUID.randomUUID().toString() + "_" + System.currentTimeMillis()).toUpperCase();
    }


    /**
     * Also saves the level through SotoPrefs, which needs the context set by init.
     */
    public void setLevel(int level) {
        Logger.level = level;

        SotoPrefs sotoPrefs = SotoPrefs.getInstance(getContext());

        sotoPrefs.setSotoLevel(level); // save to cache
    }

    /**
     * Sends the debug log file by email.
     */
    public void sendLogByEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Debug Log Report");
        intent.putExtra(Intent.EXTRA_TEXT, "System Auto generated content");   //body of the content
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The config's log path is appended to the external storage root; for example, root
        // "/sdcard" and "/logs/a.txt" give "/sdcard/logs/a.txt".
        String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + config.getLogPath();

        // Handed out through the app's FileProvider: a file:// Uri may not leave the app.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(logPath));
        // The authority is the package name plus ".fileprovider", which must match a provider the
        // app declares.
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // If no app can handle the chooser, the exception is dropped and nothing happens.
        try {
            activity.startActivity(Intent.createChooser(intent, "Log Debug Activity"));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public final void logCritical(String className, String category, String message) {
        logCritical(className, category, message, "", "");
    }

    public final void logCritical(String className, String category, String message, String extra1, String extra2) {
        // Thresholds rise with severity: critical needs level 4, warning 3, error 2 and info 1,
        // while always, notice, debug and verbose need none. At the default level of 2, error and
        // info are sent but warning and critical are dropped.
        if (enabled && getLevel() >= LEVEL_HIGH) {
            send(new LogEntry(LogEntry.LEVEL_CRITICAL, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }

    public int getLevel() {
        return level;
    }

    public final void logError(String className, String category, String message) {
        logError(className, category, message, "", "");
    }

    public final void logError(String className, String category, String message, String extra1, String extra2) {
        if (enabled && getLevel() >= LEVEL_LOW) {
            send(new LogEntry(LogEntry.LEVEL_ERROR, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }

    public final void logAlways(String className, String category, String message) {
        logAlways(className, category, message, "", "");
    }

    public final void logAlways(String className, String category, String message, String extra1, String extra2) {
        if (enabled) {
            send(new LogEntry(LogEntry.LEVEL_ALWAYS, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }

    /**
     * Submits the pending logs through the configured sender.
     */
    public void submitFirstLog() {
        if (enabled) {
            // Hands the config's sender to a new LogPusher tagged "FIRST_SUBMIT".
            LogPusher pusher = new LogPusher(context, "FIRST_SUBMIT");
            pusher.pushLogDelayed(config.getSender());
        }
    }

    public final void logWarning(String className, String category, String message) {
        logWarning(className, category, message, "", "");
    }

    public final void logWarning(String className, String category, String message, String extra1, String extra2) {
        if (enabled && getLevel() >= LEVEL_MEDIUM) {
            send(new LogEntry(LogEntry.LEVEL_WARNING, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }

    /**
     * Enables log sending
     */
    public void enable() {
        // Checks only that init has run. The switch goes to the config and its preferences, and
        // Logger's own enabled flag stays true.
        if (enabled) {
            config.setEnabled(true);
        }
    }

    public final void logInfo(String className, String category, String message) {
        logInfo(className, category, message, "", "");
    }

    public final void logInfo(String className, String category, String message, String extra1, String extra2) {
        if (enabled && getLevel() >= LEVEL_MINIMAL) {
            send(new LogEntry(LogEntry.LEVEL_INFO, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }

    /**
     * Disables log sending
     */
    public void disable() {
        // Works like enable; afterwards send drops every entry, though the log methods still build
        // them.
        if (enabled) {
            config.setEnabled(false);
        }
    }

    public final void logNotice(String className, String category, String message) {
        logNotice(className, category, message, "", "");
    }

    public final void logNotice(String className, String category, String message, String extra1, String extra2) {
        if (enabled) {
            send(new LogEntry(LogEntry.LEVEL_NOTICE, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }

    public Context getContext() {
        return context;
    }

    public final void logDebug(String className, String category, String message) {
        logDebug(className, category, message, "", "");
    }

    public final void logDebug(String className, String category, String message, String extra1, String extra2) {
        if (enabled) {
            send(new LogEntry(LogEntry.LEVEL_DEBUG, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }

    public LogConfig getConfig() {
        return config;
    }

    public final void logVerbose(String className, String category, String message) {
        logVerbose(className, category, message, "", "");
    }

    public final void logVerbose(String className, String category, String message, String extra1, String extra2) {
        if (enabled) {
            send(new LogEntry(LogEntry.LEVEL_VERBOSE, className, category, message, System.currentTimeMillis(), extra1, extra2));
        }
    }
}
