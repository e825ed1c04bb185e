/*
 * A settings page with two rows. The reader row registers this fragment with ScanResultHub and
 * opens the scanner. A decoded result then comes back through onQrResult and goes to
 * AffiliateHelper.handleScan. The other row opens MyQRCodeActivity. onDestroy unregisters the
 * fragment so the hub no longer calls it.
 */
package enc.dallas.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.ui.screen.LoadingScreen;

public class QRCodeSettingFragment extends MainFragment implements View.OnClickListener,ScanResultListener {
	View readerRow;
	View myCodeRow;
	LoadingScreen progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_qrcode_setting_page, container, false);
		readerRow=rootView.findViewById(R.id.rl_qr_code_reader);
		myCodeRow=rootView.findViewById(R.id.rl_my_qr_code);
		readerRow.setOnClickListener(this);
		myCodeRow.setOnClickListener(this);
		
		return rootView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new LoadingScreen(getSherlockActivity());
		progressDialog.disableCancelOnTouchOutside();
	}
	/**
	 * Registration happens before the scanner starts, so a result dispatched when the scanner
	 * closes reaches this fragment. The hub keeps listeners in a set, so repeated taps register it
	 * only once.
	 */
	private void registerListeners(){
		ScanResultHub.getInstance().addListener(this);
		ScanResultHub.getInstance().startScanner(this);
	}
	private void openMyQrCode(){
		startActivity(new Intent(activity, MyQRCodeActivity.class));
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ScanResultHub.getInstance().removeListener(this);
	}
	@Override
	public void onQrResult(String result) {
		AppLogger.logDebug("RowanDebug", "Class(QRCodeSettingFragment) - Method(onQRResult) - Line(72): "+result);
		// Passing the host activity lets ScanDataTask show its loading dialog there and send its
		// broadcast from it.
		AffiliateHelper.handleScan(getActivity(), result);
	}
	@Override
	public void onError() {
		// A failed or empty capture is only logged; no message reaches the user.
		AppLogger.logDebug("RowanDebug", "Class(QRCodeSettingFragment) - Method(onError) - Line(78): ");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_qr_code_reader:
			registerListeners();
			break;
		case R.id.rl_my_qr_code:
			openMyQrCode();
			break;
		}
	}

}
