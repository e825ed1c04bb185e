/*
 * Checks RafLogStore as the Logger's sender: trimming at capacity, records holding multi-byte
 * characters, and the default level filter. Each test gives Logger.init a fresh store file, logs
 * through Logger.getInstance, waits until readLines reports the expected count, and then reads the
 * entries back with readLogs. Written entries are not visible at once, hence the polling helper
 * and the extra sleeps before each read.
 */
package com.a.a.c.a;

import static org.junit.Assert.assertEquals;

import com.drasarex.sdk.log.LogConfigBuilder;
import com.drasarex.sdk.log.LogEntry;
import com.drasarex.sdk.log.Logger;
import com.drasarex.sdk.log.MemoryLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibsRafLogStoreTest {

    /**
     * Polls every 50 ms for up to 5 s and returns either way, so a timeout shows up as a failed
     * assertion afterwards, not here.
     */
    private static void waitForLines(RafLogStore store, int lines) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (store.readLines(10).size() != lines && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void fullStoreDropsItsOldestEntries() throws Exception {
        // A capacity of 3 entries.
        RafLogStore store = new RafLogStore("/libs-test/capacity.log", 3);
        Logger.init(RuntimeEnvironment.getApplication(), new LogConfigBuilder().setSender(store).build());
        for (int i = 1; i <= 5; i++) {
            Logger.getInstance().logError("LibsRafLogStoreTest", "CAPACITY", "entry " + i, "", "");
            // Waiting once three entries are stored means entries 4 and 5 each arrive at a full
            // store, so entries 1 and 2 are dropped and 3, 4, 5 remain.
            if (i == 3) {
                waitForLines(store, 3);
            }
        }
        // Gives the last writes time to land before the read.
        Thread.sleep(300);

        MemoryLogStore logs = store.readLogs(10);
        assertEquals(3, logs.size());
        assertEquals("entry 3", logs.getLogs().get(0).getMessage());
        assertEquals("entry 5", logs.getLogs().get(2).getMessage());
    }

    @Test
    public void entriesWithAccentsKeepTheRecordsAligned() throws Exception {
        RafLogStore store = new RafLogStore("/libs-test/accents.log", 100);
        Logger.init(RuntimeEnvironment.getApplication(), new LogConfigBuilder().setSender(store).build());
        // The accented characters make the text's byte length differ from its character count; the
        // entry after it must still read back whole.
        Logger.getInstance().logError("LibsRafLogStoreTest", "ACCENTS", "café crème", "", "");
        Logger.getInstance().logError("LibsRafLogStoreTest", "ACCENTS", "tea", "", "");
        waitForLines(store, 2);
        Thread.sleep(200);

        MemoryLogStore logs = store.readLogs(10);
        assertEquals(2, logs.size());
        assertEquals("café crème", logs.getLogs().get(0).getMessage());
        assertEquals("tea", logs.getLogs().get(1).getMessage());
    }

    @Test
    public void defaultLevelQueuesErrorsButNotWarnings() throws Exception {
        RafLogStore store = new RafLogStore("/libs-test/level.log", 100);
        Logger.init(RuntimeEnvironment.getApplication(), new LogConfigBuilder().setSender(store).build());
        Logger.getInstance().logWarning("LibsRafLogStoreTest", "LEVEL", "warning", "", "");
        Logger.getInstance().logError("LibsRafLogStoreTest", "LEVEL", "error", "", "");
        // Only the error should be stored, so after one line appears the 200 ms sleep gives a
        // stray warning time to show up too.
        waitForLines(store, 1);
        Thread.sleep(200);

        MemoryLogStore logs = store.readLogs(10);
        assertEquals(1, logs.size());
        assertEquals(LogEntry.LEVEL_ERROR, logs.getLogs().get(0).getLevel());
    }
}
