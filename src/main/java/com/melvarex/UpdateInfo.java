/*
 * Mutable holder that carries the current, minimum and latest version strings and a Context into
 * an update check, and carries its integer result back out. setValues fills all four inputs in one
 * call, while each single setter changes one of them.
 */
package com.melvarex;

import android.content.Context;

public class UpdateInfo {

    /**
     * Defaults to 0; VersionChecker stores its result code here, and only this package and
     * subclasses can set it.
     */
    private int versionCode;

    private String currentVersion;
    private String minimumVersion;
    private String latestVersion;

    private Context context;

    protected int getVersionCode() {
        return versionCode;
    }

    protected void setVersionCode(int code) {
        versionCode = code;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setValues(String currentVersion, String minimumVersion, String latestVersion, Context context) {
        this.currentVersion = currentVersion;
        this.minimumVersion = minimumVersion;
        this.latestVersion = latestVersion;
        this.context = context;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setMinimumVersion(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public Context getContext() {
        return context;
    }
}
