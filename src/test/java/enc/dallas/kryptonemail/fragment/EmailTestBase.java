package enc.dallas.kryptonemail.fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the e-mail tests that read and send through a stored IMAP account: the API stand-in once
 * per class, a mail server with the account stored for each test, stopped after it.
 */
public abstract class EmailTestBase {
    protected EmailMailServer server;

    @BeforeClass
    public static void startApi() {
        EmailMailServer.api();
    }

    @Before
    public void startServer() {
        server = new EmailMailServer();
        server.storeImapAccount();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }
}
