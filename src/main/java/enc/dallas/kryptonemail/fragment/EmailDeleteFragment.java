/*
 * Screen showing the last saved account with a delete button, plus helpers that map an address to
 * a known provider and fill server fields for it. onCreate loads the account for the id from
 * getLastAccountId, writing its getServer value into the email view and its getEmail value into
 * the password field; with no account the delete button is disabled. The Next menu item reads both
 * views, rejects an empty password with a dialog and, for a valid address, starts
 * IncomingSettingCheckTask with this activity. fillServerSettings fills the fields that
 * applySettings later copies into settings.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import enc.dallas.kryptonemail.account.ConnectionSecurity;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.ServerConfig;

public class EmailDeleteFragment extends BaseActivity {
	String incomingPort;
	private String outgoingHost;
	private String outgoingPort;
	ServerConfig settings;
	private String outgoingSecurity;
	private boolean outgoingAuth;
	private boolean outgoingSsl;
	private String protocol;
	String email;
	String password;
	private Button deleteButton;
	private TextView emailView;
	DatabaseHelper accountManager;
	AccountConfig account;
	private String loginName;
	private String loginSecret;
	private CheckBox showPasswordBox;
	private static final String GMAIL_PROVIDER = "GMAIL";
	private static final String YAHOO_PROVIDER = "YAHOO";
	private static final String MS_EX_PROVIDER = "MS_EX";
	private static final String HOTMAIL_PROVIDER = "HOTMAIL";
	private String accountName;
	private String accountSecret;
	String incomingHost;
	private boolean incomingSsl;
	int accountId;
	String incomingSecurity;
	EditText passwordView;

	public com.actionbarsherlock.view.MenuItem[] menuItems;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_email_delete);
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();

		getSupportActionBar().setDisplayOptions(8, 16);
		getSupportActionBar().setTitle(getResources().getString(R.string.global_setting_text_12));
		

		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);		
		deleteButton = (Button) findViewById(R.id.btDeleteAccount);
		emailView = (TextView) findViewById(R.id.tv_email);
		passwordView = (EditText) findViewById(R.id.password);
		showPasswordBox = (CheckBox) findViewById(R.id.cbshowpass);
		accountManager = DatabaseHelper.getInstance(getApplicationContext());
		// -1 stands for no account; it also stays in place if getLastAccountId throws
		// NullPointerException, which disables the button below.
		accountId = -1;
		try {
			accountId = accountManager.getLastAccountId();
		} catch (NullPointerException e) {

		}
		if (accountId == -1) {
			deleteButton.setEnabled(false);

		} else {
			account = accountManager.getAccount(accountId);
			emailView.setText(account.getServer());
			passwordView.setText(account.getEmail());
			// Puts the cursor at the end of the prefilled text.
			passwordView.setSelection(account.getEmail().length());

		}

		showPasswordBox
				.setOnCheckedChangeListener(new DeletePasswordToggleListener(
						this));
		deleteButton.setOnClickListener(new ConnectionCheckClickListener(this));

	}

	String providerFor(String email) {
		String loginServer = null;
		if (email.contains("@gmail")) {
			loginServer = GMAIL_PROVIDER;
		} else if (email.contains("@yahoo")) {
			loginServer = YAHOO_PROVIDER;
		} else if (email.contains("@live") || email.contains("@outlook")
				|| email.contains("@hotmail")) {
			loginServer = HOTMAIL_PROVIDER;
		}
		return loginServer;
	}

	/**
	 * Copies the fields set by fillServerSettings into settings, which must be assigned before the
	 * call since every setter dereferences it.
	 */
	final void applySettings() {
		settings.setSmtpUser(incomingHost);
		settings.setSmtpPass(incomingPort);
		settings.setClientCert(accountName);
		settings.setSmtpHost(password);
		settings.setVerifyCert(incomingSsl);

		settings.setDraftsFolder(incomingSecurity);

		settings.setPassword(outgoingHost);
		settings.setDomain(outgoingPort);
		settings.setHost(loginName);
		settings.setUsername(loginSecret);
		settings.setAuthMethod(outgoingSecurity);
		settings.setAllowSelfSigned(outgoingAuth);

	}

	/**
	 * Sets the login and account names to the address and password, then fills host, port,
	 * security and protocol for the given key. loginServer must be non-null because equals is
	 * called on it; a key matching none of the four branches leaves the server fields as they
	 * were.
	 */
	protected void fillServerSettings(final String email,
			final String password, final String loginServer) {
		loginName = email;
		loginSecret = password;
		accountName = email;
		accountSecret = password;

		if (loginServer.equals(EmailDeleteFragment.GMAIL_PROVIDER)) {
			incomingHost = "imap.gmail.com";
			incomingPort = "993";
			incomingSsl = true;
			
			incomingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);

			outgoingHost = "smtp.gmail.com";
			outgoingPort = "587";
			outgoingSsl = true;
			outgoingSecurity = String.valueOf(ConnectionSecurity.STARTTLS);
			outgoingAuth = true;
			protocol = "imap";
		}
		if (loginServer.equals(EmailDeleteFragment.YAHOO_PROVIDER)) {
			incomingHost = "imap.mail.yahoo.com";
			incomingPort = "993";
			incomingSsl = true;
			
			incomingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);

			outgoingHost = "smtp.mail.yahoo.com";
			outgoingPort = "587";
			outgoingSsl = true;
			outgoingSecurity = String.valueOf(ConnectionSecurity.STARTTLS);
			outgoingAuth = true;
			protocol = "imap";
		}
		if (loginServer.equals(EmailDeleteFragment.MS_EX_PROVIDER)) {
			// Exchange gets empty host and port strings here.
			incomingHost = "";
			incomingPort = "";
			incomingSsl = true;
			
			incomingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);

			outgoingHost = "";
			outgoingPort = "";
			outgoingSsl = true;
			outgoingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);
			outgoingAuth = true;
			protocol = "imaps";
		}
		if (loginServer.equals(EmailDeleteFragment.HOTMAIL_PROVIDER)) {
			incomingHost = "imap-mail.outlook.com";
			outgoingHost = "smtp-mail.outlook.com";

			incomingPort = "993";
			incomingSsl = true;
			
			incomingSecurity = String.valueOf(ConnectionSecurity.STARTTLS);

			outgoingPort = "25";
			outgoingSsl = true;
			protocol = "imap";
			outgoingSecurity = String.valueOf(ConnectionSecurity.STARTTLS);
			outgoingAuth = true;

		}

	}

	/**
	 * Null or empty input returns false before the Android email pattern is tried.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}



	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();

		menuItems = new com.actionbarsherlock.view.MenuItem[1];

		// Item id 0 is the one onOptionsItemSelected treats as Next.
		menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.next));
		menuItems[0].setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			email = emailView.getText().toString();
			password = passwordView.getText().toString();
			// An empty password shows a dialog and breaks out, so no check task starts.
			if (password == null || password.equals("")) {
				Validator.showInfoDialog(this, R.string.empty_password);
				break;
			}

			// An invalid address falls through silently, with no dialog.
			if (isValidEmail(email)) {
				new IncomingSettingCheckTask(this).execute();

			}

			break;

		case android.R.id.home:
			finish();
			return false;

		default:
			return false;
		}
		// Every path returns false, including after a handled Next.
		return false;
	}

}
