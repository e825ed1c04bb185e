/*
 * Progress events from EmailLoader, all delivered on its background load thread.
 */
package enc.dallas.kryptonemail.account;

import enc.dallas.kryptonemail.model.MessageHeader;

public interface LoadCallback {
    void onLoadStarted();

    void onLoadError(int code);

    void onMessageLoaded(MessageHeader message, int loadMode);

    void onLoadStopped();

    void onBatchLoaded();
}
