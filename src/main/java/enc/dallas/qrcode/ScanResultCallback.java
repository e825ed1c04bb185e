/*
 * A callback for one result message; AffiliateHelper.notifyCallback calls it only when it is not
 * null.
 */
package enc.dallas.qrcode;

public interface ScanResultCallback {
	void onResult(String result);
}
