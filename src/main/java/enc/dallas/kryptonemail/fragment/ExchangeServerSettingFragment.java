/*
 * Setup screen for an Exchange account with address, password and server fields. onCreate logs a
 * sign-up event. When the database has a last account, it shows the delete button and fills the
 * fields from that account and the server record found by its getServer value. The Next item
 * validates the address, rebuilds settings with buildSettings, configures one reused
 * AccountSetupController for EXCHANGE and calls checkIncoming; an invalid address shows a dialog
 * and logs an info event.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.encchat.analytics.AnalyticsTracker;
import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.kryptonemail.account.AccountListener;
import enc.dallas.kryptonemail.account.AccountSetupController;
import enc.dallas.kryptonemail.account.ConnectionSecurity;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountType;
import enc.dallas.kryptonemail.model.ServerConfig;

public class ExchangeServerSettingFragment extends BaseActivity {
	private AccountConfig account;
	private ServerConfig settings;
	private DatabaseHelper accountManager;
	int accountId;
	private final String logTag = ExchangeServerSettingFragment.class
			.getSimpleName();
	private String email;
	private EditText emailView;
	private EditText passwordView;
	private EditText serverView;
	private CheckBox sslCheckBox;
	private CheckBox clientCertCheckBox;
	public com.actionbarsherlock.view.MenuItem[] menuItems;
	/**
	 * Mirrors the SSL checkbox and is read afresh on each Next press.
	 */
	private boolean secureConnection = false;
	private AccountListener accountCallback = new ExchangeAccountListener(this);
	private AccountSetupController accountTask ;

	/**
	 * Returns the given setting updated in place, or a new one when it is null. An empty server
	 * field falls back to the exchangeserverex string. A new record uses that server both ways:
	 * outgoing on 587 with STARTTLS and incoming on 993 with SSL_TLS. It uses protocol "imaps",
	 * the address and password for each login, and secureConnection as both SSL flags.
	 */
	private ServerConfig buildSettings(ServerConfig setting)
  {

    String exchangeServerURL = serverView.getText().toString();
    if (exchangeServerURL.isEmpty()) {
      exchangeServerURL = getString(R.string.exchangeserverex);
    }

	String password = passwordView.getText().toString();
    if (setting != null) {
      // update user setting
      setting.setSmtpUser(exchangeServerURL);
      setting.setPassword(exchangeServerURL);
      setting.setSmtpHost(password);
      setting.setUsername(password);
    } else {
      // new user setting
    	setting= new ServerConfig(email, password, exchangeServerURL, "587", String.valueOf(ConnectionSecurity.STARTTLS), secureConnection, email, password, exchangeServerURL, "993", secureConnection, String.valueOf(ConnectionSecurity.SSL_TLS), true, false, "", "imaps");
     
      
      
    }
    return setting;
  }

	private void openImapSetup(final String email, final int accountId) {
		Intent i = new Intent(this, ImapSetupEmailFragment.class);
		i.putExtra("email", email);
		i.putExtra("account_id", accountId);

		startActivity(i);
	}

	/**
	 * Any exception while filling is logged and leaves the remaining views as they were; the
	 * address view is disabled so it cannot be edited.
	 */
	private void fillFields() {
		try {
			
			emailView.setText(account.getServer());
			emailView.setEnabled(false);
			passwordView.setText(account.getEmail());
			serverView.setText(settings.getSmtpUser());
			// Both checkboxes are reset to unchecked rather than loaded from the saved settings.
			clientCertCheckBox.setChecked(false);
			sslCheckBox.setChecked(false);
		

		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}

	}

	/**
	 * Reads the id again from the database instead of using the field set in onCreate.
	 */
	final void openSavedAccount() {
		int accountId = accountManager.getLastAccountId();

		openImapSetup(email, accountId);
	}

	public final boolean isValidEmail(final CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_exchange_server_setting);
		new AnalyticsTracker(this).trackEvent("Email","Sign Up","Exchange");
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		
		getSupportActionBar().setDisplayOptions(8, 16);

		getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_pop_incoming));
		actionBar.setSubtitle((CharSequence)null);
		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		emailView = (EditText) findViewById(R.id.ed_emailaddress);
		passwordView = (EditText) findViewById(R.id.ed_password);
		serverView = (EditText) findViewById(R.id.ed_exchangeserver);
		sslCheckBox = (CheckBox) findViewById(R.id.cb_usesecureconnect);
		clientCertCheckBox = (CheckBox) findViewById(R.id.cb_useclientcert);
		Button deleteBt = (Button) findViewById(R.id.bt_delete);
		// Hidden by default and shown only when an existing account is loaded below.
		deleteBt.setVisibility(View.GONE);
		accountManager = DatabaseHelper.getInstance(this);
		accountId = accountManager.getLastAccountId();

		if (accountId > -1) {
			deleteBt.setVisibility(View.VISIBLE);
			account = accountManager.getAccount(accountId);
			settings = accountManager.getServerByAccountEmail(account
					.getServer());
			fillFields();
		}

		deleteBt.setOnClickListener(new ExchangeSettingsClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();

		menuItems = new com.actionbarsherlock.view.MenuItem[1];

		menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.next));
		menuItems[0].setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		// Present only if Next was pressed, since the controller is created on demand.
		if(accountTask!=null){
			accountTask.finishSetup();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Matches the id 0 given to the single item in onCreateOptionsMenu.
		final int menuOk = 0;
		switch (item.getItemId()) {
		case menuOk:
			email = emailView.getText().toString();
			secureConnection = sslCheckBox.isChecked();


			if (isValidEmail(email)) {

				// Passing the current settings means a loaded record is updated in place, while a
				// first setup creates a new one.
				settings = buildSettings(settings);
				if(accountTask==null){
					accountTask = new AccountSetupController(this);
				}

				accountTask.setUsername(email);
				accountTask.setEmail(email);
				accountTask.setProtocol(AccountType.EXCHANGE);
				accountTask.setListener(accountCallback);
				accountTask.checkIncoming();

			} else {
				// The info log sends the "EMAIL_SETUP_EXCHANGE_FAIL" event together with the
				// activation key from AppSettings.
				Validator.showInfoDialog(this, R.string.check_email_again);
				Logger.getInstance().logInfo(
						logTag,
						"EMAIL_SETUP_EXCHANGE_FAIL",
						"Invalid email", "MASKINGID", AppSettings.getActivationKey());
			}

			return false;

		case android.R.id.home:
			finish();
			return false;

		default:
			return false;
		}
	}
}
