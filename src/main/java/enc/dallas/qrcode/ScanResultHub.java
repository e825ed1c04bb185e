/*
 * A lazily created singleton that connects scanning to listeners. startScanner opens
 * QRScannerActivity from the settings fragment. QRScanCallback then sends the decoded text or an
 * error through the hub to every registered listener. Listeners live in a HashSet, so the same
 * listener is stored once; only getInstance is synchronized.
 */
package enc.dallas.qrcode;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class ScanResultHub {
	private static ScanResultHub instance;
	Set<ScanResultListener> listeners = new HashSet<ScanResultListener>();
	public static synchronized ScanResultHub getInstance(){
		if(instance==null)
			instance = new ScanResultHub();
		return instance;
	}
	
	public void startScanner(QRCodeSettingFragment source){
		source.startActivity(new Intent(source.getSherlockActivity(), QRScannerActivity.class));
	}
	
	public void addListener(ScanResultListener listener){
		listeners.add(listener);
	}
	
	public void dispatchResult(String result){
		for(ScanResultListener listener: listeners)
			listener.onQrResult(result);
	}
	
	public void notifyError(){
		for(ScanResultListener listener: listeners)
			listener.onError();
	}
	
	public void removeListener(ScanResultListener listener){
		listeners.remove(listener);
	}
}
