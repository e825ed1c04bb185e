/*
 * Hosts the scanner screen from activity_qrscanner and calls OfflineManager.setLongDelay when
 * created. It reports resume and pause to OfflineManager, as MyQRCodeActivity does. Once
 * QRScanCallback publishes a result, it closes this activity.
 */
package enc.dallas.qrcode;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;

public class QRScannerActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrscanner);
		OfflineManager.setLongDelay();
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up icon closes the scanner without a result, so listeners get neither
		// onQrResult nor onError.
		if (item.getItemId() == android.R.id.home) {
			finish();	
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		super.onPause();
		OfflineManager.getInstance(this).onActivityEnd();
	}
	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}

}
