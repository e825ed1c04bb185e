/*
 * Notified by ActivationRunner's CHECK action after an online account status update.
 */
package enc.dallas.krypto.activation;

public interface ActivationCallback {
	void onComplete();
}
