/*
 * Activity that collects the IMAP incoming-server settings for an account. When the database
 * reports a last account id above -1, onCreate loads that account and its server config and fills
 * the form through populateFields. The Next action copies the form into a ServerConfig with
 * buildAccount. It then hands that config to an AccountSetupController, set to IMAP with
 * checkListener, and starts the incoming check. startSessionWithAccount stores the account id and
 * opens PopOutgoingFragment, using the emailAddress that buildAccount captured. The fields
 * account, emailAddress and accountChecker carry state between these steps.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import enc.dallas.kryptonemail.account.AccountListener;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AccountSetupController;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountType;
import enc.dallas.kryptonemail.model.ConnectionSecurity;
import enc.dallas.kryptonemail.model.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class ImapIncomingFragment extends BaseActivity {

	private DatabaseHelper accountDatabase;
	public MenuItem[] menuItems;
	private EditText passwordField, emailField, imapServerField, usernameField,portField;
	/**
	 * Starts as an empty config and is replaced in onCreate only when an existing account is
	 * found.
	 */
	private AccountConfig accountSummary= new AccountConfig();
	/**
	 * Assigned only in buildAccount, so it stays null until the Next action has run at least once.
	 */
	private String emailAddress;

	private Spinner securityTypeSpinner;
	
	private AccountSetupController accountChecker;
	
	/**
	 * Null for a new setup until the first Next; after that buildAccount mutates this same object
	 * instead of creating a new one.
	 */
	private ServerConfig account;
	
	private final String TAG = ImapIncomingFragment.class.getSimpleName();
	
	/**
	 * Order is none, SSL_TLS, STARTTLS, which matches the spinner positions and the indexes
	 * returned by getSecurityTypeIndex.
	 */
	List<String> securityTypeLabels;

	int accountId;
	
	//listener for the incoming server check
	private AccountListener checkListener = new ImapAccountListener(this);

	/**
	 * Creates or uses copy of account to store settings until we tell it to save them
	 */
	private ServerConfig buildAccount(ServerConfig account){
		
		emailAddress = emailField.getText().toString();
		// The security type is the label at the spinner's selected position, so the label list and
		// the adapter must share one order.
		String  incomingUsername = usernameField.getText().toString(),
				password = passwordField.getText().toString(),
				imapserver =  imapServerField.getText().toString(),
				securityType = String.valueOf(securityTypeLabels.get(securityTypeSpinner.getSelectedItemPosition())),		
				port = portField.getText().toString(),
				security = "imap";
		 // The scheme stays "imap" only when the selected label equals the NONE constant's name;
		 // any other label, such as the SSL_TLS entry, gives "imaps".
		 if(!securityType.equals(ConnectionSecurity.NONE.name())){
		    	security = "imaps";
		    }
		
		if(account==null) {
			account = new ServerConfig(incomingUsername, password, "", "", "NONE", false, incomingUsername, password, imapserver, port, true, securityType, true, false, "", security);
		} else {
			// These setters pair with the getters populateFields reads: smtpUser holds the server
			// field, draftsFolder the security label and smtpPass the port. A save followed by a
			// reload therefore shows the same values.
			account.setSmtpUser(imapserver);
			account.setSmtpHost(password);
			// updateServer stores the password it reads through getSmtpPassword.
			account.setSmtpPassword(password);
			account.setSmtpPass(port);
			account.setClientCert(incomingUsername);
			account.setDraftsFolder(securityType);
			account.setProxyHost("");
			account.setProxyPort(security);
		}
		
		
		return account;

	}
/**
 * opens the outgoing server setup screen for the given account
 * @param email email address of the account
 * @param accountID id of the account
 */
	private void openOutgoingFragment(String email, int accountID) {
		// The id goes into preferences and also into the intent extras, along with the email,
		// before the outgoing screen starts.
		AccountPrefs	appPreferences=AccountPrefs.getInstance(getApplicationContext());
		AppLogger.logInfo("REGISTER_ID",  "test"+String.valueOf(accountID));
		appPreferences.setCurrentAccountId(accountID);
		Intent intent = new Intent(this, PopOutgoingFragment.class);
		
		intent.putExtra("email", email);
		intent.putExtra("account_id", accountID);
		startActivity(intent);
		return;
	}

	
	private void populateFields(){
	try{
		// Any exception, such as a NullPointerException when account is null, is logged and leaves
		// the remaining fields unfilled.
		emailField.setText(accountSummary.getServer());
		emailField.setEnabled(false);
		usernameField.setText(accountSummary.getName());
		passwordField.setText(accountSummary.getEmail());
		imapServerField.setText(account.getSmtpUser());
		
		String securityType = account.getDraftsFolder();	

		securityTypeSpinner.setSelection(getSecurityTypeIndex(securityType));
		portField.setText(account.getSmtpPass());
		
		}
		
		catch(Exception ex)
		{
			AppLogger.logException(TAG, ex);
		}
		
	}
	
	
	
	final void startSessionWithAccount() {		
		//load information populated in incoming setup
		int accountID =accountDatabase.getLastAccountId();		
		openOutgoingFragment(emailAddress,accountID);
						
	}

	public int getSecurityTypeIndex(String securityProtocol){
		// Null or unmatched values give 0, the none position. The match ignores case, so "ssl_tls"
		// gives 1 and "STARTTLS" gives 2.
		int position =0;
		if(securityProtocol != null)
		{
			if(!securityProtocol.equalsIgnoreCase(String.valueOf(R.string.none_caps)))
				if(securityProtocol.equalsIgnoreCase("SSL_TLS"))
					position=1;
				else if(securityProtocol.equalsIgnoreCase("STARTTLS"))
					position=2;	
				else
					position=0;		
		
		}	
		return position;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_imap_incoming);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(8, 16);
		actionBar.setTitle(getResources().getString(R.string.title_activity_pop_incoming));
		actionBar.setSubtitle((CharSequence)null);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true); 
	
		emailField = (EditText)findViewById(R.id.ed_IMAP_IN_emailaddress);
		usernameField = (EditText)findViewById(R.id.ed_IMAP_IN_username);
		passwordField = (EditText)findViewById(R.id.ed_IMAP_IN_password);
		imapServerField = (EditText)findViewById(R.id.ed_IMAP_IN_imapserver);
		securityTypeSpinner=(Spinner) findViewById(R.id.ed_IMAP_IN_securitytype);
		portField = (EditText)findViewById(R.id.ed_IMAP_IN_port);
		Button delete = (Button)findViewById(R.id.bt_delete);
		
		delete.setVisibility(View.GONE);
		// Together with the 5-character filter below, this limits the port to digits only, up to
		// 99999.
		portField.setInputType(InputType.TYPE_CLASS_NUMBER); // Allows only numbers

		portField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) }); //sets the character limit of input
		
		securityTypeLabels = new ArrayList<String>();		
		securityTypeLabels.add(getResources().getString(R.string.none_caps));
		securityTypeLabels.add(getResources().getString(R.string.SSL_TLS));
		securityTypeLabels.add(getResources().getString(R.string.STARTTLS));
	
		
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, securityTypeLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		securityTypeSpinner.setAdapter(adapter);
		securityTypeSpinner.setOnItemSelectedListener(new SecurityTypeSelectedListener(this));
		
		accountDatabase = DatabaseHelper.getInstance(this);		
		// Assigns accountId and tests it in one step; only an id above -1 is treated as an
		// existing account to load and show.
		if((accountId=accountDatabase.getLastAccountId()) > -1){
			delete.setVisibility(View.VISIBLE);
			accountSummary = accountDatabase.getAccount(accountId);  
			account = accountDatabase.getServerByAccountEmail(accountSummary.getServer());
			populateFields();				

		}
		///adds listener to the delete button
		delete.setOnClickListener(new ConnectionTestClickListener(this));
		
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // Create some MenuItems
        menuItems = new MenuItem[1];
        // Item id 0 is the Next case handled in onOptionsItemSelected.
        menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.menu_item_next));
        menuItems[0].setShowAsAction(6);
        
        		return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onDestroy()
	{
		// The controller exists only after a first Next, so finishSetup runs only in that case.
		if (accountChecker != null) {
			accountChecker.finishSetup(); 
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Next: check the incoming server settings
		case 0:
			
			// Rebuilt from the form on every tap, so edits made since the previous check are
			// included.
			account = buildAccount(account);
			
			// One controller is reused across taps, and all its setters are applied again each
			// time.
			if (accountChecker == null) {
				accountChecker = new AccountSetupController(this);
			}
			accountChecker.setUsername(account.getClientCert());
			accountChecker.setAccountSettings(account);
			accountChecker.setEmail(emailAddress);
			accountChecker.setProtocol(AccountType.IMAP);
			accountChecker.setListener(checkListener);
			accountChecker.checkIncoming();

			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns false for every item, including the ones handled here.
		return false;
	}

}
