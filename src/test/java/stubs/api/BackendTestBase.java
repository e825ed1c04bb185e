package stubs.api;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that need only the API stand-in: started (krypto.server set) once per class. */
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
