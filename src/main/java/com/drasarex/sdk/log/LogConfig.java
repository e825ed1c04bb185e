/*
 * Holds the logging library's settings, which can be filled in two ways. The protected constructor
 * keeps a context and a raw resource id, parses that resource as Java properties at once, and
 * takes the enabled flag from SotoPrefs. The public constructor copies a LogConfigBuilder's
 * fields, so its context stays null, its resource id stays 0 and enabled stays true. Afterwards
 * only sleep time, debug mode and enabled can change, and setEnabled also writes the flag back to
 * the preferences.
 */
package com.drasarex.sdk.log;

import android.content.Context;

import com.a.a.c.a.LogStore;
import com.a.a.a.SotoPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LogConfig {


    /**
     * Starts true; only the resource constructor replaces it, with the flag stored in the
     * preferences.
     */
    private boolean enabled = true;
    /**
     * These defaults (1000 and 5000) stay when no usable value is given; they match
     * LogConfigBuilder's.
     */
    private int maxLogNum = 1000;
    private int sleepTime = 5000;
    private boolean debugMode = false;

    private Context context;
    /**
     * resId from raw properties
     */
    private int resId;

    private String logPath;
    private String server;
    private int logNum;
    private String src;
    private int reduceWhenFailed;

    /**
     * Set only by the builder constructor; a config loaded from a resource returns null here.
     */
    private LogStore sender;

    protected LogConfig(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        loadConfig();
    }

    public LogConfig(LogConfigBuilder builder) {
        this.src = builder.source;
        this.logPath = builder.logPath;
        this.server = builder.server;
        this.logNum = builder.logNum;
        this.reduceWhenFailed = builder.reduceWhenFailed;
        this.maxLogNum = builder.maxLogNum;
        this.sleepTime = builder.sleepTime;
        this.debugMode = builder.debugMode;
        this.sender = builder.sender;
    }

    /**
     * If reading the resource fails with an IOException, fields already read are kept and the rest
     * stay at their defaults, zero or null.
     */
    private void loadConfig() {
        SotoPrefs sotoPrefs = SotoPrefs.getInstance(context);
        enabled = sotoPrefs.isTnc();
        Properties properties = new Properties();
        InputStream istream = null;
        try {
            istream = context.getResources().openRawResource(resId);
            properties.load(istream);
            logPath = properties.getProperty("log_path");
            // Inserts "SotoLib_" after the last slash, so "/logs/app.txt" becomes
            // "/logs/SotoLib_app.txt"; a path with no slash is kept as it is.
            int slashPos = logPath == null ? -1 : logPath.lastIndexOf("/");
            if (slashPos != -1) {
                logPath = logPath.substring(0, slashPos + 1) + "SotoLib_" +
                        logPath.substring(slashPos + 1, logPath.length());
            }

            // These debug lines print only if the config already given to Logger.init has debug
            // mode on, not the debug_mode read below.
            Logger.debug(logPath);
            server = properties.getProperty("server");

            Logger.debug(server);
            this.src = properties.getProperty("src");
            Logger.debug(this.src);

            try {
                // A missing key makes parseInt throw; that, a non-number, or any value of 0 or
                // less all end in 50.
                logNum = Integer.parseInt(properties.getProperty("lognum"));
                if (logNum <= 0) {
                    logNum = 50;
                }
            } catch (Exception e) {
                logNum = 50;
            }
            Logger.debug(String.valueOf(logNum));
            try {
                // Same rule as lognum, with 10 as the fallback.
                reduceWhenFailed = Integer.parseInt(properties.getProperty("reduce_when_failed"));
                if (reduceWhenFailed <= 0) {
                    reduceWhenFailed = 10;
                }
            } catch (Exception e) {
                reduceWhenFailed = 10;
            }
            Logger.debug(String.valueOf(reduceWhenFailed));
            try {
                // Only a bad or missing value keeps the default of 1000; zero or negative numbers
                // are taken as given.
                maxLogNum = Integer.parseInt(properties.getProperty("max_log_num"));
            } catch (NumberFormatException e) {
            }
            Logger.debug("Max_log_num: " + String.valueOf(maxLogNum));
            try {
                sleepTime = Integer.parseInt(properties.getProperty("sleep_time"));
            } catch (NumberFormatException e) {
            }
            Logger.debug("Sleep time: " + String.valueOf(sleepTime));
            // True only for "true" in any letter case; a missing key gives false.
            debugMode = Boolean.valueOf(properties.getProperty("debug_mode"));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (istream != null) {
                    istream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final Context getContext() {
        return context;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public final int getResId() {
        return resId;
    }

    /**
     * Sets the enabled flag and stores it in the preferences.
     */
    protected final void setEnabled(boolean enable) {
        this.enabled = enable;
        SotoPrefs sotoPrefs = SotoPrefs.getInstance(context);
        sotoPrefs.setTnc(enable);
    }

    public final String getSrc() {
        return src;
    }

    public final String getLogPath() {
        return logPath;
    }

    public final String getServer() {
        return server;
    }

    public final int getLogNum() {
        return logNum;
    }

    public final int getReduceWhenFailed() {
        return reduceWhenFailed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMaxLogNum() {
        return maxLogNum;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public LogStore getSender() {
        return sender;
    }
}
