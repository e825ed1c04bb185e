/*
 * Shows the about screen with the app's version label, closes through a click listener on a text
 * view, and reports its pause and resume to OfflineManager.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;

public class AboutUs extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.layout_about_us);
		TextView appversion = (TextView)findViewById(R.id.appVersion);
		StringBuilder version = new StringBuilder();
	    // The label is the localized "Version" word, a space, then the version name from
	    // AppConfig.
	    version.append(this.getResources().getString(R.string.ok_Version));
	    version.append(" ");
	    version.append(AppConfig.getAppVersionName(this));
		appversion.setText(version.toString());	
		((TextView) findViewById(R.id.textView2)).setOnClickListener(new AboutUsFinishListener(this));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// This is paired with onActivityStart in onResume, so OfflineManager sees each visible
		// period of this screen.
		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}

}
