package muc.ack;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.utils.LooperThread;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;

/**
 * One manager per connection sends MUC ack IQs. Unconfirmed ids live in one store shared by all
 * connections.
 */
public class MucAckManager extends Manager {

    private static final String TAG = "MucAckManager";
    private static final long ACK_TIMEOUT_MS = 30000L;

    /**
     * Weak keys let a discarded connection be collected together with its manager.
     */
    private static final Map<XMPPConnection, MucAckManager> managers = new WeakHashMap<>();

    static FailedAckStore failedStore = new FailedAckStore(KryptoApplication.getInstance());

    /**
     * A single thread runs tasks one at a time in the order they were posted.
     */
    private static LooperThread queue = new LooperThread("mucAckQueue");

    static {
        // Registered once at class load, so every connection created afterwards gets a manager and
        // its disco feature.
        XMPPConnectionRegistry.addConnectionCreationListener(new AckConnectionListener());
    }

    /**
     * Retrieve an instance of MucAckManager, which is used to control the ack receipts
     */
    public static synchronized MucAckManager getInstanceFor(XMPPConnection connection) {
        MucAckManager manager = managers.get(connection);

        if (manager == null) {
            manager = new MucAckManager(connection);
            managers.put(connection, manager);
        }

        return manager;
    }

    public MucAckManager(XMPPConnection connection) {
        super(connection);
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        sdm.addFeature("satay:api:v1_0_0");
    }

    /**
     * The tasks run outside this class and reach the connection through here.
     */
    final XMPPConnection getConnection() {
        return connection();
    }

    /**
     * The id stays in the store, so feedbackFailedAcks will retry it.
     */
    final void onFailed(String messageId) {
        AppLogger.logDebug(TAG, "Class(MucAckManager) - Method(onFailed) - Line(89): Failed: " + messageId);
    }

    final void onSuccess(String messageId) {
        AppLogger.logDebug(TAG, "Class(MucAckManager) - Method(onSuccess) - Line(86): Success: " + messageId);
        // Success is the only path that removes an id from the store.
        failedStore.removeFailed(messageId);
    }

    /**
     * Resend all failed to ack messageIds.
     */
    public void feedbackFailedAcks(String recipient) {
        queue.post(new AckResendTask(this, recipient));
    }

    /**
     * Sends an ack for a specific messageId to the recipient. The id stays stored as failed until the ack is confirmed.
     */
    public void sendMucAck(String messageId, String recipient) {
        // Stored before sending, so a timeout, disconnect or process death still leaves the id to
        // be retried.
        failedStore.addFailed(messageId);
        queue.post(new AckSendTask(this, messageId, recipient));
    }
}
