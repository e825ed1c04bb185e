/*
 * Contract for running a version check and applying update info.
 */
package com.melvarex;

public interface UpdateStrategy {

    int checkVersion(VersionComparator vc);

    void applyUpdate(UpdateInfo info);

}
