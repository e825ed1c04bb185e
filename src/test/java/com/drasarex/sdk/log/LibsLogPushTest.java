/*
 * Tests the logger's push of stored log entries to a local HTTP endpoint, which records each
 * request body and answers with a JSON reply the test can change. Each test starts a fresh server
 * and initialises the global Logger with a RafLogStore that is also the config's sender and points
 * at that server. It then writes entries and starts a push through the Logger, through a LogPusher
 * thread, or through a PushTask run directly by reflection. The assertions compare what the server
 * received with what is left in the store. Writes and pushes run on other threads, so the tests
 * poll with waitFor before asserting.
 */
package com.drasarex.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.a.a.c.a.RafLogStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LibsLogPushTest {

    private HttpServer server;
    /**
     * Request bodies in the order they arrive. It is a copy-on-write list because the server's
     * handler thread appends to it while the test thread reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<String>();
    /**
     * JSON the handler returns for every push. It is volatile so that a value a test sets before
     * initLogger is seen by the server thread. The tests expect status_code 1 to count as accepted
     * and 0 as refused.
     */
    private volatile String reply = "{\"status_code\":1}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. initLogger reads the chosen port back through
        // getAddress to build the server URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            // ISO-8859-1 maps each byte to exactly one char, so any body becomes a string without
            // decoding errors. The tests only search it for ASCII text.
            received.add(body.toString("ISO-8859-1"));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent here is the fixed Content-Length, so it must equal the number of
            // bytes written just below.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, so each test starts with a fresh one.
        server.stop(0);
    }

    private RafLogStore initLogger(String path) {
        Context context = RuntimeEnvironment.getApplication();
        // The same store object is returned and set as the config's sender, so the tests inspect
        // exactly what the logger writes and the pusher drains.
        RafLogStore store = new RafLogStore(path, 1000);
        LogConfig config = new LogConfigBuilder()
                .setSource("libs-test")
                .setLogPath(path)
                .setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/log")
                .setMaxLogNum(1000)
                .setLogNum(50)
                .setReduceWhenFailed(10)
                .setSleepTime(100)
                .setSender(store)
                .build();
        // Logger is a global instance. Each test re-initialises it with its own log path so that
        // entries from one test do not land in another test's store.
        Logger.init(context, config);
        return store;
    }

    /**
     * Checks the condition every 50 ms until it holds or the time runs out, and returns silently
     * in both cases. Callers assert afterwards, so a timeout shows up as a failed assertion rather
     * than an exception. For example, with 5000 ms and a condition that never holds, it checks
     * about 100 times.
     */
    private static void waitFor(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void queuedEntriesArePushedAndLeaveTheStore() throws Exception {
        final RafLogStore store = initLogger("/libs-test/push.log");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", "first entry", "MASKINGID", "key");
        Logger.getInstance().logInfo("LibsLogPushTest", "CATEGORY", "second entry", "MASKINGID", "key");
        // Entries reach the store asynchronously, so the test waits until both lines are there
        // before asserting.
        waitFor(5000, () -> store.readLines(10).size() == 2);
        assertEquals(2, store.readLines(10).size());

        // The push is expected to arrive as a single request that carries both entries and is
        // tagged with sc FIRST_SUBMIT and the configured source.
        Logger.getInstance().submitFirstLog();
        waitFor(20000, store::isEmpty);

        assertTrue(store.isEmpty());
        assertEquals(1, received.size());
        String json = received.get(0);
        assertTrue(json, json.contains("first entry") && json.contains("second entry"));
        assertTrue(json, json.contains("\"sc\":\"FIRST_SUBMIT\"") && json.contains("\"src\":\"libs-test\""));
    }

    @Test
    public void refusedPushKeepsEntriesInTheStore() throws Exception {
        // Set before the logger and the pusher start, so every reply refuses the push.
        reply = "{\"status_code\":0}";
        final RafLogStore store = initLogger("/libs-test/refused.log");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", "kept entry", "", "");
        waitFor(5000, () -> !store.isEmpty());

        new com.a.a.b.LogPusher(RuntimeEnvironment.getApplication(), "RETRY").startPushThread(store);
        // A refused push is expected to produce exactly five requests. The wait stops at five, and
        // the extra 200 ms sleep lets a sixth request arrive so that the assertEquals below would
        // catch it.
        waitFor(10000, () -> received.size() >= 5);
        Thread.sleep(200);

        assertEquals(5, received.size());
        assertFalse(store.isEmpty());
        assertEquals(1, store.readLines(10).size());
    }

    /** An HTML text of 500 characters: its escaped JSON outgrows a store record, so the line no longer reads back. */
    private static String longHtml() {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < 125; i++) {
            html.append("<br>");
        }
        return html.toString();
    }

    /**
     * Builds a store of four lines in which the second and fourth do not read back. readLines
     * counts all four raw lines, while readLogs returns only the two parsed entries; the batch
     * tests rely on this precondition.
     */
    private RafLogStore storeWithUnreadableLines(String path) throws Exception {
        final RafLogStore store = initLogger(path);
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", "first entry", "", "");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", longHtml(), "", "");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", "third entry", "", "");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", longHtml(), "", "");
        waitFor(5000, () -> store.readLines(10).size() == 4);
        assertEquals(4, store.readLines(10).size());
        assertEquals(2, store.readLogs(10).size());
        return store;
    }

    @Test
    public void aPushedBatchLeavesTheStoreWithTheLinesThatDidNotReadBack() throws Exception {
        final RafLogStore store = storeWithUnreadableLines("/libs-test/unreadable.log");

        // The pusher runs directly against the store, without the Logger. With the default
        // accepting reply, the single request must carry only the two readable entries, and the
        // store must still end up empty.
        new com.a.a.b.LogPusher(RuntimeEnvironment.getApplication(), "RETRY").startPushThread(store);
        waitFor(10000, store::isEmpty);
        // The extra wait means a second, unexpected request would be counted before the assertions
        // run.
        Thread.sleep(500);

        assertTrue(store.isEmpty());
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("first entry") && received.get(0).contains("third entry"));
    }

    @Test
    public void aPushOfABatchWithNoLineReadingBackLeavesTheStoreEmpty() throws Exception {
        final RafLogStore store = initLogger("/libs-test/unreadable-only.log");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", longHtml(), "", "");
        waitFor(5000, () -> store.readLines(10).size() == 1);
        // Precondition: the only line cannot be read back, so a push has nothing to send.
        assertEquals(0, store.readLogs(10).size());

        new com.a.a.b.LogPusher(RuntimeEnvironment.getApplication(), "RETRY").startPushThread(store);
        waitFor(5000, store::isEmpty);
        Thread.sleep(500);

        assertTrue(store.isEmpty());
        // No request reaches the server, yet the store is still cleared.
        assertEquals(0, received.size());
    }

    @Test
    public void aPushTaskBatchLeavesTheStoreWithTheLinesThatDidNotReadBack() throws Exception {
        final RafLogStore store = storeWithUnreadableLines("/libs-test/unreadable-task.log");

        // PushTask is not reachable directly, so the test gets its constructor and doInBackground
        // by reflection. It then calls doInBackground synchronously on the test thread, so no
        // waiting is needed before the assertions.
        Class<?> task = Class.forName("com.a.a.b.PushTask");
        java.lang.reflect.Constructor<?> create = task.getDeclaredConstructor(com.a.a.b.LogPusher.class, com.a.a.c.a.LogStore.class);
        create.setAccessible(true);
        java.lang.reflect.Method run = task.getDeclaredMethod("doInBackground", Void[].class);
        run.setAccessible(true);
        // The Void array is cast to Object so that invoke passes it as the single varargs
        // parameter instead of spreading it as the argument list.
        run.invoke(create.newInstance(new com.a.a.b.LogPusher(RuntimeEnvironment.getApplication(), "RETRY"), store), (Object) new Void[0]);

        assertTrue(store.isEmpty());
        assertEquals(1, received.size());
    }

    @Test
    public void aPushTaskOfABatchWithNoLineReadingBackLeavesTheStoreEmpty() throws Exception {
        final RafLogStore store = initLogger("/libs-test/unreadable-only-task.log");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", longHtml(), "", "");
        waitFor(5000, () -> store.readLines(10).size() == 1);
        assertEquals(0, store.readLogs(10).size());

        // Same synchronous reflective run as above, here on a store whose only line cannot be read
        // back.
        Class<?> task = Class.forName("com.a.a.b.PushTask");
        java.lang.reflect.Constructor<?> create = task.getDeclaredConstructor(com.a.a.b.LogPusher.class, com.a.a.c.a.LogStore.class);
        create.setAccessible(true);
        java.lang.reflect.Method run = task.getDeclaredMethod("doInBackground", Void[].class);
        run.setAccessible(true);
        run.invoke(create.newInstance(new com.a.a.b.LogPusher(RuntimeEnvironment.getApplication(), "RETRY"), store), (Object) new Void[0]);

        assertTrue(store.isEmpty());
        assertEquals(0, received.size());
    }

    @Test
    public void theLogIsHandedToTheMailAppThroughTheAppsFileProvider() throws Exception {
        final RafLogStore store = initLogger("/libs-test/mailed.log");
        Logger.getInstance().logError("LibsLogPushTest", "CATEGORY", "mailed entry", "", "");
        waitFor(5000, () -> store.readLines(10).size() == 1);
        // A real activity is needed because sendLogByEmail starts an activity from it, and the
        // shadow records that start.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();

        Logger.getInstance().sendLogByEmail(activity);

        // The started intent is a chooser that wraps the send intent, and the log travels as that
        // intent's EXTRA_STREAM uri.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        android.net.Uri log = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // The uri is a content uri rather than a file path, so the receiving app reads the log
        // through a provider.
        assertEquals("content", log.getScheme());
        // the mail app reads the log through the uri (the stream is left open: closing its file
        // descriptor needs java.io opened to Robolectric on this JDK)
        InputStream in = activity.getContentResolver().openInputStream(log);
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("mailed entry"));
    }
}
