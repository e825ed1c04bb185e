/*
 * Receives scan outcomes from ScanResultHub: decoded text through onQrResult, or an empty capture
 * through onError.
 */
package enc.dallas.qrcode;

public interface ScanResultListener {
	void onQrResult(String result);
	void onError();
}
