/*
 * Keeps one manager per XMPP connection, advertises the satay api feature, and queues room history
 * queries that run on a background thread. sendWithAck posts a SendAndWaitTask, which reports back
 * through onSuccess or onFailed. Those calls update a failed-id store that all managers share.
 */
package app.muc.api;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.utils.LooperThread;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;

public class MucApiManager extends Manager
{
    private static final String TAG = "MucApiManager";

    /**
     * Weak keys let a dropped connection and its manager be collected without explicit removal.
     */
    private static final Map<XMPPConnection, MucApiManager> managers = new WeakHashMap<XMPPConnection, MucApiManager>();

    private static final long TIMEOUT_MS = 30000L;

    /**
     * Static, so failures from every connection land in one store, keyed only by room id.
     */
    private static ApiFailedStore failedStore = new ApiFailedStore(KryptoApplication.getInstance());

    /**
     * Every task from every manager is posted to this single queue.
     */
    private static LooperThread apiQueue = new LooperThread("mucApiQueue");

    static {
        // Runs when the class loads, so only connections created after that get a manager
        // automatically.
        XMPPConnectionRegistry.addConnectionCreationListener(new MucApiConnectionListener());
    }

    public MucApiManager(XMPPConnection connection) {
        super(connection);
        // Lets peers learn through service discovery that this client speaks the satay api
        // namespace.
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature("satay:api:v1_0_0");
    }

    /**
     * Synchronized so two threads asking for the same connection cannot create two managers.
     */
    public static synchronized MucApiManager getInstance(XMPPConnection connection) {
        MucApiManager manager = managers.get(connection);
        if (manager == null) {
            manager = new MucApiManager(connection);
            managers.put(connection, manager);
        }
        return manager;
    }

    /**
     * The tasks run outside this class and reach the connection through here.
     */
    final XMPPConnection getConnection() {
        return connection();
    }

    final void onSuccess(String roomId){
        AppLogger.logDebug(TAG, "Class(MucApiManager) - Method(onSuccess) - Line(86): Success: "+roomId);
        // A later success clears an earlier failure for the same room.
        failedStore.removeFailed(roomId);
    }

    final void onFailed(String roomId){
        AppLogger.logDebug(TAG, "Class(MucApiManager) - Method(onFailed) - Line(89): Failed: "+roomId);
        failedStore.addFailed(roomId);
    }

    // Only logs the stored failed ids; nothing is sent from here
    public void resendFailedAcks(String jid){
        List<String> failedIds = failedStore.getFailedIds();
        if(failedIds != null && failedIds.size() > 0){
            for(String roomId : failedIds){
                AppLogger.logDebug(TAG, "Class(MucApiManager) - Method(feedbackAllFailedAck) - Line(100): Resend muc api: " + roomId);
            }
        }
    }

    public void sendWithAck(final String roomId, final String toJid){
        // Returns at once; the outcome is known only through the store that onSuccess and onFailed
        // update.
        apiQueue.post(new SendAndWaitTask(this, roomId, toJid));
    }
}
