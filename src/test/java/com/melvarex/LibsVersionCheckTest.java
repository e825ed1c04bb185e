/*
 * Drives VersionChecker with a current, minimum and latest version and returns the code that
 * checkVersion gives. The comparator hands back its argument unchanged, so the code seen is
 * exactly the one the checker passes to it. The tests fix the expected code for each combination,
 * including missing and unreadable versions. They also show that versions given once are cached in
 * VersionStorage and answer later checks that pass none.
 */
package com.melvarex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibsVersionCheckTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int check(String current, String minimum, String latest) {
        UpdateInfo info = new UpdateInfo();
        info.setValues(current, minimum, latest, context);
        // The info is applied to the checker before checkVersion reads it.
        UpdateStrategy strategy = new VersionChecker();
        strategy.applyUpdate(info);
        // An identity comparator: whatever code the checker passes in is returned as the result.
        return strategy.checkVersion(new VersionComparator() {
            @Override
            public int compareVersion(int runningVersion) {
                return runningVersion;
            }
        });
    }

    /**
     * Clears the cache first, because check otherwise falls back to versions stored by earlier
     * calls.
     */
    private int checkWithEmptyCache(String current, String minimum, String latest) {
        new VersionStorage().clear(context);
        return check(current, minimum, latest);
    }

    @Test
    public void answersUpdateRequiredAvailableOrNone() {
        assertEquals(101, checkWithEmptyCache("1.0", "1.5", "2.0"));
        assertEquals(100, checkWithEmptyCache("1.0", null, "2.0"));
        assertEquals(1006, checkWithEmptyCache("2.0", null, "2.0"));
        assertEquals(1007, checkWithEmptyCache("1.0", "1.5", "1.2"));
    }

    @Test
    public void aNewerVersionIsOfferedWhenTheMinimumIsMet() {
        assertEquals(100, checkWithEmptyCache("1.5", "1.0", "2.0"));
    }

    @Test
    public void serverVersionsAreCachedForLaterChecks() {
        assertEquals(1002, checkWithEmptyCache("1.0", null, null));

        // Its result is not checked; this call is only there to fill the cache.
        check("3.0", "2.5", "3.1");
        // no versions from the server now: the cached minimum 2.5 and latest 3.1 answer
        assertEquals(101, check("2.0", null, null));
    }

    @Test
    public void unreadableVersionsGiveTheirErrorCodes() {
        // A null current version, an unreadable current version and an unreadable latest version
        // are each expected to give a different code.
        assertEquals(1001, checkWithEmptyCache(null, "1.0", "2.0"));
        assertEquals(1004, checkWithEmptyCache("one", "1.0", "2.0"));
        assertEquals(1003, checkWithEmptyCache("1.0", "1.0", "two"));
    }
}
