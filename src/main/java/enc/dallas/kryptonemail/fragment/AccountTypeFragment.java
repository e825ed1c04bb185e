/*
 * Screen for choosing between a POP and an IMAP account, each button handing off to its own click
 * listener. It closes itself in two ways: a child screen started with request code 1 returns
 * RESULT_OK, or, on any resume, the account database reports a last account id other than -1.
 * Pause and resume bracket each visit with OfflineManager end and start calls.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.encchat.analytics.AnalyticsTracker;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import enc.dallas.kryptonemail.account.DatabaseHelper;

public class AccountTypeFragment extends com.actionbarsherlock.app.SherlockFragmentActivity {
	private Button imapAccountButton;
	private Button popAccountButton;
	
	AnalyticsTracker tracker;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only request code 1 is handled; other codes and cancelled results leave the screen open.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_account_type);
		AppUtils.enableSecureWindow(this);
		tracker=new AnalyticsTracker(this);
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setDisplayOptions(8, 16);
		getSupportActionBar().setTitle(getResources().getString(R.string.emailsetting));
		actionBar.setSubtitle((CharSequence)null);
		

		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		
		popAccountButton = (Button) findViewById(R.id.btn_popacc);
		imapAccountButton = (Button) findViewById(R.id.btn_imapacc);
		// The POP button gets OtherAccountClickListener and the IMAP button gets
		// AccountTypeClickListener, both built with this activity.
		popAccountButton.setOnClickListener(new OtherAccountClickListener(this));
		imapAccountButton
				.setOnClickListener(new AccountTypeClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return false;

		default:
			return false;
		}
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
		// Checked on every resume, so coming back here once the database holds a last account id
		// closes the chooser instead of offering setup again.
		DatabaseHelper accountManager = DatabaseHelper.getInstance(getApplicationContext());
		
		
		if (accountManager.getLastAccountId() != -1) {
			finish();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
