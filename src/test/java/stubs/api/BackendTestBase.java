package stubs.api;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that need only the API stand-in: started once per class, before the app starts
 * (it sets krypto.server, and the app reads its hosts once per process).
 */
public abstract class BackendTestBase {
    protected static ApiServer api;

    @BeforeClass
    public static void startApi() {
        api = Backend.startApi();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }
}
