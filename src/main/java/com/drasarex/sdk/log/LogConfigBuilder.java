/*
 * Collects LogConfig settings through chained setters, each returning the same builder. build()
 * passes the builder to the LogConfig(LogConfigBuilder) constructor, which reads these
 * package-private fields directly.
 */
package com.drasarex.sdk.log;

import com.a.a.c.a.LogStore;

public class LogConfigBuilder {
    String source;
    String logPath;
    String server;
    /**
     * Unlike the resource path, these get no fallback: if left unset they reach the config as 0.
     */
    int logNum;
    int reduceWhenFailed;

    LogStore sender;

    int maxLogNum = 1000;
    int sleepTime = 5000;
    boolean debugMode = false;

    /**
     * Each call makes a new config from the current fields, so one builder can build several
     * configs.
     */
    public LogConfig build() {
        return new LogConfig(this);
    }

    public LogConfigBuilder setLogNum(int logNum) {
        this.logNum = logNum;
        return this;
    }

    public LogConfigBuilder setSender(LogStore sender) {
        this.sender = sender;
        return this;
    }

    public LogConfigBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * No setter clears this flag once it is set.
     */
    public LogConfigBuilder enableDebug() {
        this.debugMode = true;
        return this;
    }

    public LogConfigBuilder setReduceWhenFailed(int reduceWhenFailed) {
        this.reduceWhenFailed = reduceWhenFailed;
        return this;
    }

    public LogConfigBuilder setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    public LogConfigBuilder setMaxLogNum(int maxLogNum) {
        this.maxLogNum = maxLogNum;
        return this;
    }

    public LogConfigBuilder setServer(String server) {
        this.server = server;
        return this;
    }

    public LogConfigBuilder setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
        return this;
    }
}
