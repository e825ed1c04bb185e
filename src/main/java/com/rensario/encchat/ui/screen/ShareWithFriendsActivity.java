package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;

/**
 * This screen has no layout of its own. It hands the invite text to the messaging app and finishes
 * straight away.
 */
public class ShareWithFriendsActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppUtils.enableSecureWindow(this);
		
		String smsBody = "Hey, download this JuzChat at http://203.0.113.10/mobileApps/an/JuzChat.apk";
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
		
		finish();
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
		
		OfflineManager.setLongDelay();
	}
}
