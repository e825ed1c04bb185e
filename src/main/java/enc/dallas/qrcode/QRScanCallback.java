/*
 * Handles a capture result by first stopping capture. Non-null decoded text is sent to
 * ScanResultHub; a null result is reported as an error. Either way the hosting activity is
 * finished, so every result closes the scanner screen.
 */
package enc.dallas.qrcode;

import com.google.zxing.Result;
import com.barcode.capture.ResultListener;

class QRScanCallback implements ResultListener {
	final QRScanFragment fragment;

	QRScanCallback(QRScanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(Result result) {
		fragment.stopCapture();
		if(result!=null){
			String scanData=result.getText();
			ScanResultHub.getInstance().dispatchResult(scanData);
		}else{
			ScanResultHub.getInstance().notifyError();
		}
		fragment.getActivity().finish();
	}
}
