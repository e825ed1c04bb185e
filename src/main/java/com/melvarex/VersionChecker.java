/*
 * Decides whether an app update is required or only available. processUpdate parses the current,
 * latest and minimum version strings as doubles, falls back to VersionStorage values when latest
 * or minimum is missing, applies both rules, caches the versions and writes resultCode into the
 * UpdateInfo. Each step sets a version field or records a legend code, and the last code set wins.
 * Versions compare numerically, so "1.10" ranks below "1.9". Fields persist between calls on one
 * instance.
 */
package com.melvarex;

import android.content.Context;
import android.util.Log;

public class VersionChecker extends UpdateChecker {

    /*
     * <----------ERROR CODE LEGEND---------->
     *
     * 1001 = No current version provided.
     * 1002 = No latest version provided; nothing cached.
     * 1003 = Latest version not a number.
     * 1004 = Current version not a number.
     * 1005 = Minimum version not a number.
     * 1006 = Latest version not newer than current version.
     * 1007 = Current and latest versions both below minimum.
     *
     * 100 = Update available.
     * 101 = Update required.
     * 1000 = Initial value; no other result set.
     *
     */

    private Context context;
    private UpdateInfo info;
    private int resultCode = 1000;
    private VersionStorage storage;

    private Double currentVersion;
    private Double minimumVersion;
    private Double latestVersion;

    /**
     * Returns true only when current is below minimum and latest reaches it: current 1.0, minimum
     * 2.0 and latest 2.5 give 101, while latest 1.5 instead gives 1007 and false.
     */
    @Override
    public boolean isForced() {
        if (latestVersion != null && minimumVersion != null && currentVersion != null) {
            if (currentVersion >= minimumVersion) {
                return false;
            }
            if (latestVersion >= minimumVersion) {
                resultCode = 101;
                return true;
            }
            Log.e("UpdaterCheck", "1007");
            resultCode = 1007;
        }
        return false;
    }

    /**
     * The comparison is strictly greater: current 2.0 with latest 2.0 gives 1006, and latest 2.1
     * gives 100.
     */
    @Override
    public boolean isCachedNewer() {
        if (currentVersion != null && latestVersion != null) {
            if (latestVersion > currentVersion) {
                resultCode = 100;
                return true;
            }
            Log.e("UpdaterCheck", "1006");
            resultCode = 1006;
        }
        return false;
    }

    /**
     * Needs a prior processUpdate, since info is only assigned there; after that call, the value
     * passed is the result code.
     */
    @Override
    protected int runVersionCheck(final VersionComparator vc) {
        return vc.compareVersion(info.getVersionCode());
    }

    @Override
    protected void processUpdate(final UpdateInfo info) {
        if (info != null) {
            this.info = info;
            storage = new VersionStorage();
            if (info.getContext() != null) {
                context = info.getContext();
                if (parseServerVersion(info)) {
                    if (parseLatest(info)) {
                        // The forced check runs when a minimum version is known from the server or
                        // the cache; the newer check runs when none is known or current meets it.
                        if (parseMinimum(info)) {
                            // Checking current against minimum after isForced keeps a 1007 from
                            // being overwritten by isCachedNewer; when current already meets
                            // minimum, isCachedNewer picks 100 or 1006.
                            if (!isForced() && currentVersion >= minimumVersion) {
                                isCachedNewer();
                            }
                        } else {
                            isCachedNewer();
                        }
                    }
                    // Runs even when parseLatest failed; saveVersions writes nothing unless a
                    // latest version is held.
                    saveVersions(context);
                }
            }
            // Written even when context was null, in which case the code is whatever resultCode
            // already held, 1000 on a fresh instance.
            info.setVersionCode(resultCode);
        }
    }

    @Override
    public boolean parseServerVersion(final UpdateInfo info) {
        if (info.getCurrentVersion() != null) {
            try {
                // Accepts forms such as "2" or "2.5"; a string like "2.5.1" throws and yields
                // 1004.
                currentVersion = Double.parseDouble(info.getCurrentVersion());
                return true;
            }
            catch (NumberFormatException e) {
                Log.e("UpdaterCheck", "1004");
                resultCode = 1004;
                e.printStackTrace();
            }
        } else {
            Log.e("UpdaterCheck", "1001");
            resultCode = 1001;
        }
        return false;
    }

    @Override
    public boolean parseLatest(final UpdateInfo info) {
        if (info.getLatestVersion() != null) {
            try {
                latestVersion = Double.parseDouble(info.getLatestVersion());
                return true;
            }
            catch (NumberFormatException e) {
                Log.e("UpdaterCheck", "1003");
                resultCode = 1003;
                e.printStackTrace();
            }
        } else if (loadLatest(context)) {
            return true;
        } else {
            Log.e("UpdaterCheck", "1002");
            resultCode = 1002;
        }
        return false;
    }

    @Override
    public boolean parseMinimum(final UpdateInfo info) {
        if (info.getMinimumVersion() != null) {
            try {
                minimumVersion = Double.parseDouble(info.getMinimumVersion());
                return true;
            }
            catch (NumberFormatException e) {
                Log.e("UpdaterCheck", "1005");
                resultCode = 1005;
                e.printStackTrace();
            }
        } else if (loadMinimum(context)) {
            return true;
        }
        return false;
    }

    @Override
    public void saveVersions(final Context context) {
        // A minimum is cached only together with a latest version, stored as Double.toString text
        // such as "2.0", which the load methods parse back.
        if (context != null && latestVersion != null) {
            storage.saveLatest(context, latestVersion.toString());
            if (minimumVersion != null) {
                storage.saveMinimum(context, minimumVersion.toString());
            }
        }
    }

    @Override
    public boolean loadLatest(final Context context) {
        if (context != null && storage.getLatest(context) != null) {
            latestVersion = Double.parseDouble(storage.getLatest(context));
            return true;
        }
        return false;
    }

    @Override
    public boolean loadMinimum(final Context context) {
        if (context != null && storage.getMinimum(context) != null) {
            minimumVersion = Double.parseDouble(storage.getMinimum(context));
            return true;
        }
        return false;
    }

}
