/*
 * A capture fragment that, once created, sends every decoded result to QRScanCallback.
 */
package enc.dallas.qrcode;

import android.os.Bundle;

import com.scanner.capture.ui.CaptureFragment;

public class QRScanFragment extends CaptureFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResultListener(new QRScanCallback(this));
	}

}
