package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AutoDownloadScheduler;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountOption;

/**
 * Screen the user visits when adding a new account
 */
public class ImapSetupEmailFragment extends BaseActivity {

	/**
	 * Database for account, downloads, messages, etc.
	 */
	private DatabaseHelper accountDatabase;

	/**
	 * Menu is a set of options at top right
	 */
	public MenuItem[] menuItems;

	/**
	 * Field for entering the account name
	 */
	private EditText accountNameField;

	/**
	 * ImapAccount we are entering the options for
	 */
	private AccountOption account;

	/**
	 * Schedules downloads
	 */
	private AutoDownloadScheduler sessionManager;

	/**
	 * The last used session id
	 */
	private long sessionId;

	/**
	 * Id of the account being set up
	 */
	private int accountId;

	/**
	 * Email address of the ImapAccount we are entering options for
	 */
	private String email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_imap_setup_email);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(8, 16);
		actionBar.setTitle(getResources().getString(R.string.title_activity_pop_account_option));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true); 
	
		//This is the text box
		accountNameField = (EditText)findViewById(R.id.ed_accountname);

		//Queues when and how often downloads so can perform them
		sessionManager = new AutoDownloadScheduler(this);

		accountDatabase = DatabaseHelper.getInstance(this);
		Bundle extras = getIntent().getExtras();
		// This screen needs an intent carrying account_id and email; getExtras returns null when
		// the intent has none.
		accountId = extras.getInt("account_id");
		email = extras.getString("email");
		account = accountDatabase.getAccountOptions(accountId);
		// The account name is kept in the options' password field. Both branches below are skipped
		// when no options row exists for the id.
		if(account != null) {
			accountNameField.setText(account.getPassword());
			// Places the cursor after the existing name.
			accountNameField.setSelection(account.getPassword().length());
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        menuItems = new MenuItem[1];
        menuItems[0] = menu.add(0, 0, 1, getResources().getString(
				R.string.ok_button_done));
        menuItems[0].setShowAsAction(6);
	return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Launches when the user taps one of the options in the menu
	 * Go to the main screen
	 * Sets the account name in the database
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Done
		case 0:
			String accountLabel = accountNameField.getText().toString();

			//Update database with user entered account name
			if(account != null) {
				// Only the name changes; the other options are written back as loaded.
				account.setPassword(accountLabel);
				accountDatabase.updateAccountOptions(accountId, account);
			}

			//remember the account for this session
			AccountPrefs appPreferences=AccountPrefs.getInstance(this);
			appPreferences.setLogin(email);
			appPreferences.setLastSync(-1L);
			AppLogger.logInfo("NEW SESSION", "You have started session for email: "+email);

			// Schedule downloads for the account
			if (account != null) {
				String value = account.getAccountLabel();
				// The download interval is derived from the account label, then the session alarm
				// is started with it.
				sessionId = sessionManager.intervalFor(value);
				sessionManager.startSessionAlarm(this, sessionId);
				if(account.getNotifyOnSend()) {
					// Ten minutes.
					sessionManager.startAutoDownload(AutoDownloadScheduler.defaultIntervalMillis);
				} else {
					sessionManager.cancelWifiAlarm();
				}
			}
			
			//reset the transfer timers
			OfflineManager.setLongDelay();
			
			// Back up user info
			new BackupRestoreTask(this).startBackupUserInfo();
			
			// Go back to main UI
			Intent intent = new Intent(ImapSetupEmailFragment.this,
					MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and drops the setup screens
			// above it from the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("notification", 0);	
			startActivity(intent);
			
			//log the successful setup
			if(email.indexOf("@gmail.com")==-1 && email.indexOf("@yahoo.com")==-1 && email.indexOf("@hotmail.com")==-1)  
				Logger.getInstance().logError(ImapSetupEmailFragment.class.getSimpleName(), "EMAIL_SETUP_EXCHANGE_SUCCESS", "ExchangeMail has just been set up successfully", "MASKINGID", AppSettings.getActivationKey());
			
			else
				Logger.getInstance().logError(ImapSetupEmailFragment.class.getSimpleName(), "EMAIL_SETUP_PUBLIC_MAIL_SUCCESS", email+" has just been set up successfully", "MASKINGID", AppSettings.getActivationKey());
			
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

}
