package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;

/**
 * Asks the system to uninstall another package, then opens SplashScreen whatever the outcome.
 */
public class UninstsallOldAndLaunch extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppLogger.logInfo("UninstallOldAndLaunch", "requestCode:" + requestCode);
		AppLogger.logInfo("UninstallOldAndLaunch", "resultCode:" + resultCode);
		AppLogger.logInfo("UninstallOldAndLaunch", "data:" + data);

		Intent intent = new Intent(this, SplashScreen.class);
		startActivity(intent);
		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri packageUri = Uri.parse("package:com.mtouche.scenc.app");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

		uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		// Using a result request makes onActivityResult run when the uninstall screen closes.
		// Request code 100 is only logged there, never compared.
		startActivityForResult(uninstallIntent, 100);
	}

}
