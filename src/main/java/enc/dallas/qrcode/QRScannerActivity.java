package enc.dallas.qrcode;

import android.os.Bundle;

import com.actionbarsherlock.a.k;
import com.actionbarsherlock.b.j;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;

/**
 * Hosts the scan view. Results leave through ScanResultHub, not through an activity result.
 */
public class QRScannerActivity extends k {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrscanner);
		OfflineManager.setLongDelay();
		b().d(true);
		b().b(true);
		b().d(true);
		b().f(true);
		b().c(true);
		
	}

	@Override
	public boolean onOptionsItemSelected(j item) {
		if (item.e() == android.R.id.home) {
			finish();	
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// onActivityEnd here pairs with onActivityStart in onResume.
		OfflineManager.getInstance(this).onActivityEnd();
	}
	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}

}
