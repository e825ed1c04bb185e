/*
 * Re-sends a group ack to one recipient for every message id held in the shared failed store.
 */
package muc.ack;

import com.rensario.encchat.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

class AckResendTask implements Runnable {

    final MucAckManager manager;
    final String recipient;

    AckResendTask(MucAckManager manager, String recipient) {
        this.manager = manager;
        this.recipient = recipient;
    }

    @Override
    public void run() {

        // Copies first because getFailedIds returns the store's live list, which sendMucAck and
        // onSuccess can change.
        final List<String> ids = new ArrayList<>(MucAckManager.failedStore.getFailedIds());
        if(ids.size() > 0) {
            for (String messageId : ids) {
                manager.sendMucAck(messageId, recipient);
                AppLogger.logDebug("MucAckManager", "Class(MucAckManager) - Method(feedbackAllFailedAck) - Line(100): Resend muc ack: " + messageId);
            }
        }

    }
}
