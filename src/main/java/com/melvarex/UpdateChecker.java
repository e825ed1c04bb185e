/*
 * Abstract base for an UpdateStrategy: checkVersion forwards to runVersionCheck and applyUpdate
 * forwards to processUpdate. The other abstract hooks declare the parse, rule, save and load steps
 * that VersionChecker's processUpdate chains together; the rule hooks are isForced and
 * isCachedNewer.
 */
package com.melvarex;

import android.content.Context;

public abstract class UpdateChecker implements UpdateStrategy {

    @Override
    public int checkVersion(VersionComparator vc) {
        return runVersionCheck(vc);
    }

    @Override
    public void applyUpdate(UpdateInfo info) {
        processUpdate(info);
    }

    protected abstract int runVersionCheck(VersionComparator vc);

    protected abstract void processUpdate(UpdateInfo info);

    protected abstract boolean parseServerVersion(UpdateInfo info);

    protected abstract boolean parseLatest(UpdateInfo info);

    protected abstract boolean parseMinimum(UpdateInfo info);

    protected abstract boolean isForced();

    protected abstract boolean isCachedNewer();

    protected abstract void saveVersions(Context context);

    protected abstract boolean loadLatest(Context context);

    protected abstract boolean loadMinimum(Context context);

}
