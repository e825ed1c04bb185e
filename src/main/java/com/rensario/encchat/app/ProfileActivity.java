/*
 * Screen where a new user enters a display name to register. onCreate makes the window secure and
 * generates a fresh random password in the preferences. It then wires the submit button to
 * ProfileSubmitListener, which sends the request on a RegistrationTask thread. The answer comes
 * back through RegistrationHandler on the main thread. The listener and handler are built during
 * construction, but session and the views are only set in onCreate, so they can be used only after
 * onCreate has run.
 */
package com.rensario.encchat.app;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;

public class ProfileActivity extends SherlockFragmentActivity {

	EditText nameEditText;
	private Button submitButton;
	LoadingScreen progressDialog;
	AppPreferences session;
	String TAG = "ProfileActivity";

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Only the files named profile.jpeg and profile_tb.jpeg are deleted; any other file in that
	 * folder is kept. Delete failures are not checked.
	 */
	final void deleteProfileImages() {
		File file = new File(Environment.getExternalStorageDirectory(),
				DataAccessUtil.ROOT_DIR + "profile/");
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equals("profile.jpeg")
						|| files[i].getName().equals("profile_tb.jpeg")) {
					files[i].delete();
				}
			}
		}
	}

	public View.OnClickListener submitClickListener = new ProfileSubmitListener(
			this);

	/**
	 * Created on the thread that builds the activity, so its messages are handled on the main
	 * thread even when a background thread sends them.
	 */
	Handler handler = new RegistrationHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(ProfileActivity.this);
		setContentView(R.layout.activity_profile);
		session = AppPreferences.initInstance(this.getApplicationContext());
		// A 256-bit random number in hex, hashed to 32 hex characters. A new value replaces the
		// old one each time the screen is created.
		session.setJpwd(AppUtils.md5Hex(new BigInteger(256, new SecureRandom())
				.toString(16)));
		nameEditText = (EditText) findViewById(R.id.edt_profile_name);
		submitButton = (Button) findViewById(R.id.btn_profile_submit);
		submitButton.setOnClickListener(submitClickListener);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(this.getResources().getString(R.string.Profile));
		getSupportActionBar().setHomeButtonEnabled(true);
	}

}
