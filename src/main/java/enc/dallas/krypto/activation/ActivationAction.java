/*
 * Lists the six account operations that ActivationRunner's run method dispatches on.
 */
package enc.dallas.krypto.activation;

public enum ActivationAction {
	KRYPTOCODE, FREETRIAL, CHECK, LOGIN, GET_ACCOUNT_INFO, UPLOAD_PASS_CODE;

	private ActivationAction() {
	}
}
