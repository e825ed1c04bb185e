/*
 * Callback given the running version code, returning an int result.
 */
package com.melvarex;

public interface VersionComparator {

    int compareVersion(int runningVersion);

}
