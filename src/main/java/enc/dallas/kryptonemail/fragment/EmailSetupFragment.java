/*
 * Sign-in screen for a known mail provider chosen by index in the starting Intent. onCreate maps
 * the extra "SelectedEmailServive" through providerOrder and sets the subtitle and hint. The Next
 * item validates the address, builds a ServerConfig with createAccountSettings, hands it to one
 * reused AccountSetupController and calls checkIncoming. openNextStep reads the last account id
 * and passes it with the address to openOptionFragment. Provider settings live in fields, so
 * values from one call stay set for the next.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.encchat.analytics.AnalyticsTracker;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import enc.dallas.kryptonemail.account.AccountListener;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AccountSetupController;
import enc.dallas.kryptonemail.account.ConnectionSecurity;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountType;
import enc.dallas.kryptonemail.model.ServerConfig;

public class EmailSetupFragment extends BaseActivity {
	public com.actionbarsherlock.view.MenuItem[] menuItems;
	private String email;
	public static final String GMAIL_PROVIDER = "GMAIL";
	public static final String YAHOO_PROVIDER = "YAHOO";
	public static final String HOTMAIL_PROVIDER = "HOTMAIL";
	private static final String MS_EX_PROVIDER = "MS_EX";

	private String incomingPort;
	private String outgoingHost;
	private String outgoingPort;
	private String incomingHost;
	private boolean outgoingSsl;
	private boolean outgoingAuth;
	private boolean incomingSsl;

	EditText passwordView;
	private String protocol;
	private EditText emailView;
	private DatabaseHelper accountManager;
	/**
	 * Index order matters: service code 0 is MS_EX, 1 Gmail, 2 Yahoo, 3 Hotmail; any other code
	 * throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	private static final String[] providerOrder = new String[] { MS_EX_PROVIDER,
		GMAIL_PROVIDER, YAHOO_PROVIDER, HOTMAIL_PROVIDER };
	private String provider;
	private final String logTag = EmailSetupFragment.class.getSimpleName();
	private String incomingSecurity;
	private CompoundButton.OnCheckedChangeListener showPasswordListener = new PasswordVisibilityListener(
			this);
	/**
	 * Starts as an empty string, while the other host, port and security fields start null.
	 */
	private String outgoingSecurity = "";
	private AccountListener accountCallback = new AccountChangeListener(this);
	private AnalyticsTracker tracker;
	/**
	 * Created on the first Next and reused afterwards; onDestroy calls finishSetup on it if it
	 * exists.
	 */
	private AccountSetupController accountTask ;

	final void openNextStep() {
		int accountId = accountManager.getLastAccountId();
		this.openOptionFragment(email, accountId);
	}

	/**
	 * Fills the provider fields for the given key and logs a sign-up event. It packs them into a
	 * ServerConfig as username and password, the outgoing host, port, security and SSL, username
	 * and password again, the incoming host, port, SSL and security, then outgoingAuth, false, an
	 * empty string and the protocol. For GMAIL this gives smtp.gmail.com:587 with STARTTLS and
	 * imap.gmail.com:993 with SSL_TLS over "imaps". A key matching no branch reuses whatever the
	 * fields held before, null on a first call.
	 */
	protected ServerConfig createAccountSettings(final String username,
			final String password, final String loginServer) {
		

		if (loginServer.equals(EmailSetupFragment.GMAIL_PROVIDER)) {
			tracker.trackEvent("Email","Sign Up","Gmail");

			incomingHost = "imap.gmail.com";
			incomingPort = "993";
			incomingSsl = true;
			
			incomingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);

			outgoingHost = "smtp.gmail.com";
			outgoingPort = "587";
			outgoingSsl = true;
			outgoingSecurity = String.valueOf(ConnectionSecurity.STARTTLS);
			outgoingAuth = true;
			protocol = "imaps";
		}
		if (loginServer.equals(EmailSetupFragment.YAHOO_PROVIDER)) {
			tracker.trackEvent("Email","Sign Up","Yahoo");

			incomingHost = "imap.mail.yahoo.com";
			incomingPort = "993";
			incomingSsl = true;
			
			incomingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);

			outgoingHost = "smtp.mail.yahoo.com";
			outgoingPort = "587";
			outgoingSsl = true;
			outgoingSecurity = String.valueOf(ConnectionSecurity.STARTTLS);
			outgoingAuth = true;
			protocol = "imaps";
		}
		// Outgoing auth is not set for Exchange, so it stays false unless an earlier call set it.
		if (loginServer.equals(EmailSetupFragment.MS_EX_PROVIDER)) {
			tracker.trackEvent("Email","Sign Up","Exchange");
			incomingHost = "";
			incomingPort = "";
			incomingSsl = true;
			
			incomingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);

			outgoingHost = "";
			outgoingPort = "";
			outgoingSsl = true;
			outgoingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);
			
			protocol = "imaps";
		}
		if (loginServer.equals(EmailSetupFragment.HOTMAIL_PROVIDER)) {
			tracker.trackEvent("Email","Sign Up","Outlook");
			incomingHost = "imap-mail.outlook.com";
			outgoingHost = "smtp-mail.outlook.com";

			incomingPort = "993";
			incomingSsl = true;
			incomingSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);

			outgoingPort = "25";
			outgoingSsl = true;
			protocol = "imaps";
			outgoingSecurity = String.valueOf(ConnectionSecurity.STARTTLS);
			outgoingAuth=true;

		}
		

		return new ServerConfig(username,password,outgoingHost,outgoingPort,outgoingSecurity,outgoingSsl,username,password,incomingHost,incomingPort,incomingSsl,incomingSecurity,outgoingAuth,false,"",protocol);

	}

	/**
	 * The id is recorded in AccountPrefs as the current account and also sent as the "account_id"
	 * extra, with the address under "email".
	 */
	public void openOptionFragment(final String address, int accountId) {
		
		AccountPrefs prefs = AccountPrefs.getInstance(getApplicationContext());
		
		prefs.setCurrentAccountId(accountId);
		Intent i = new Intent(this, OptionFragment.class);
		i.putExtra("email", address);
		i.putExtra("account_id", accountId);
		startActivity(i);

	}

	

	

	/**
	 * Null or empty input returns false; otherwise Android's email address pattern must match the
	 * whole string.
	 */
	public final boolean isValidEmail(final CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_email_setup);
		tracker=new AnalyticsTracker(this);
		accountManager = DatabaseHelper.getInstance(getApplicationContext());
		

		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(8, 16);

		actionBar.setTitle(getResources().getString(R.string.global_setting_text_12));
		
		
		actionBar.setSubtitle((CharSequence)null);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);


		Bundle extras = getIntent().getExtras();

		
		emailView = (EditText) findViewById(R.id.email);

		// A missing key yields 0, which selects MS_EX; getExtras returns null when the Intent has
		// no extras, so launching without them throws.
		int service_code = extras.getInt("SelectedEmailServive");
		
		provider = providerOrder[service_code];

		
		// MS_EX goes to default and keeps the null subtitle and the layout's own hint.
		switch (provider) {
		case YAHOO_PROVIDER:
			getSupportActionBar().setSubtitle(getResources().getString(R.string.yahoo));
			emailView.setHint(getResources().getString(R.string.yahooid));

			break;
		case GMAIL_PROVIDER:
			getSupportActionBar().setSubtitle(getResources().getString(R.string.gmail));
			emailView.setHint(getResources().getString(R.string.gmailid));

			break;
		
		case HOTMAIL_PROVIDER:
			getSupportActionBar().setSubtitle(getResources().getString(R.string.hotmail));
			emailView.setHint(getResources().getString(R.string.hotmailid));

			break;
		
		default:
			break;
		}
		passwordView = (EditText) findViewById(R.id.password);
		CheckBox showPassword = (CheckBox) findViewById(R.id.cbshowpass);
		showPassword.setOnCheckedChangeListener(showPasswordListener);

	}
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();

		menuItems = new com.actionbarsherlock.view.MenuItem[1];

		menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.menu_item_next));
				menuItems[0].setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// finishSetup runs only if Next was pressed at least once, since the controller is created
		// lazily.
		if(accountTask!=null){
			accountTask.finishSetup();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		
		
		String password;
		
		switch (item.getItemId()) {
		case 0:
			email = emailView.getText().toString();

			password = passwordView.getText().toString();

			// The password is not checked here, so an empty one still goes to checkIncoming.
			if (isValidEmail(email)) {
				ServerConfig serverConfig = createAccountSettings(email,
						password, provider);
				if(accountTask==null){
					accountTask = new AccountSetupController(this);
				}

				// The controller gets the new settings and address on every press, so a retry
				// after editing the fields uses the latest values.
				accountTask.setAccountSettings(serverConfig);
				accountTask.setUsername(email);
				accountTask.setEmail(email);
				accountTask.setProtocol(AccountType.PUBLIC);
				accountTask.setListener(accountCallback);
				// Exceptions from checkIncoming are logged and the user is asked to check the details.
				try {
					accountTask.checkIncoming();
				} catch (Exception e) {
					AppLogger.logException(logTag, e);
					Validator.showInfoDialog(this, R.string.check_email_again);
				}
			
				

			} else {
				Validator.showInfoDialog(this, R.string.check_email_again);
			}

			// Every branch returns false, even after a handled Next.
			return false;

		case android.R.id.home:
			finish();
			return false;
		default:

			return false;
		}
	}

}
