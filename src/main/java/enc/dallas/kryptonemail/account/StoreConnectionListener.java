/*
 * Logs the open, close and disconnect events of a mail store through AppLogger. openFolder
 * attaches a new instance to each store it creates, so every connected store logs its own
 * connection changes under fixed tags.
 */
package enc.dallas.kryptonemail.account;

import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;

import com.rensario.encchat.util.AppLogger;

class StoreConnectionListener implements ConnectionListener {

    final EmailServerHelper owner;

    StoreConnectionListener(final EmailServerHelper owner) {
        this.owner = owner;
    }

    @Override
    public void closed(ConnectionEvent event) {
        AppLogger.logInfo("STORE CLOSED", "STORE CLOSED");
    }

    @Override
    public void disconnected(ConnectionEvent event) {
        AppLogger.logInfo("STORE DISCONNECTED", "STORE DISCONNECTED");
    }

    @Override
    public void opened(ConnectionEvent event) {
        AppLogger.logInfo("STORE OPEN", "STORE OPEN");
    }

}
