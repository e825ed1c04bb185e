/*
 * Edits the options of a POP account, or creates them when none are stored, and then opens
 * PopSetupEmailFragment. onCreate fills the schedule spinner from R.array.sync_schedule and the
 * size spinner from OptionFragment's labels, loads the options for the "account_id" extra and, if
 * they exist, shows the delete button and copies the stored values into the controls. The Next
 * item either updates the loaded AccountOption or builds and inserts a new one, then passes the
 * email, the account id and syncSchedule to the setup screen.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountOption;

import java.util.ArrayList;
import java.util.Arrays;

public class PopAccountOptionFragment extends BaseActivity {
	String syncSchedule;
	private AccountOption account;
	private DatabaseHelper store;
	/**
	 * Read from the same array resource as the spinner adapter, so the spinner's selected position
	 * indexes this array directly on save.
	 */
	private String[] scheduleValues;
	private ArrayList<String> sizeLabels;
	Spinner scheduleSpinner;
	private Spinner retrievalSpinner;
	private CheckBox sendByDefaultBox;
	private CheckBox notifyBox;
	private CheckBox autoDownloadBox;
	protected int retrievalSize;
	private Button deleteButton;
	int accountId;
	private String email;

	public MenuItem[] menuItems;

	/**
	 * Matches case-insensitively against the eight AccountOption schedule constants and returns 0
	 * for anything else, including an unknown label. The result selects a row in a spinner backed
	 * by R.array.sync_schedule, so that array must list the schedules in this order.
	 */
	private int getAccountTypeIndex(String label) {
		int index = 0;
		if (label.equalsIgnoreCase(AccountOption.fiveMin)) {
			index = 0;
		} else if (label.equalsIgnoreCase(AccountOption.tenMin)) {
			index = 1;
		} else if (label.equalsIgnoreCase(AccountOption.fifteenMin)) {
			index = 2;
		} else if (label.equalsIgnoreCase(AccountOption.thirtyMin)) {
			index = 3;
		} else if (label.equalsIgnoreCase(AccountOption.everyHour)) {
			index = 4;
		} else if (label.equalsIgnoreCase(AccountOption.twoHour)) {
			index = 5;
		} else if (label.equalsIgnoreCase(AccountOption.fourHour)) {
			index = 6;
		} else if (label.equalsIgnoreCase(AccountOption.onceDay)) {
			index = 7;
		}

		return index;
	}

	/**
	 * Called only when stored options were found, so account is not null here.
	 */
	private void populateFields() {
		sendByDefaultBox.setChecked(account.getPushEnabled());
		notifyBox.setChecked(account.isNotifyEnabled());
		this.scheduleSpinner.setSelection(getAccountTypeIndex(account
				.getAccountLabel()));
		this.retrievalSpinner.setSelection(getRetrievalSizeIndex());
		sendByDefaultBox.setChecked(account.getPushEnabled());
		autoDownloadBox.setChecked(account.getNotifyOnSend());
	}

	/**
	 * Same mapping as in OptionFragment: 5000 to 100000 give indexes 0 to 4, and any other value
	 * gives 5, the "all" label.
	 */
	private int getRetrievalSizeIndex() {
		int size = -1;

		switch (account.getMaxMessages()) {
		case 5000:
			size = 0;
			break;
		case 10000:
			size = 1;
			break;
		case 20000:
			size = 2;
			break;
		case 50000:
			size = 3;
			break;
		case 100000:
			size = 4;
			break;
		default:
			size = 5;
			break;
		}
		return size;
	}

	/**
	 * Compares the label with fixed strings rather than the resource labels shown in the spinner;
	 * any label that differs from these literals, including the "all" label, yields 0.
	 */
	protected int getRetrievalSize() {
		String label = retrievalSpinner.getSelectedItem().toString();

		int size = -1;

		if (label.equals("5KB")) {
			size = 5000;
		} else if (label.equals("10KB")) {
			size = 10000;
		} else if (label.equals("20KB")) {
			size = 20000;
		} else if (label.equals("50KB")) {
			size = 50000;
		} else if (label.equals("100KB")) {
			size = 100000;
		} else {
			size = 0;
		}

		return size;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_pop_account_option);

		ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setDisplayOptions(8, 16);
		getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_imap_account_option));
		getSupportActionBar().setSubtitle((CharSequence) null);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		scheduleSpinner = (Spinner) findViewById(R.id.sp_syncschedule);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.sync_schedule,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scheduleSpinner.setAdapter(adapter);
		scheduleValues = getResources().getStringArray(R.array.sync_schedule);
		retrievalSpinner = (Spinner) findViewById(R.id.ed_retrievalsize);
		sendByDefaultBox = (CheckBox) findViewById(R.id.cb_sendbydefault);
		notifyBox = (CheckBox) findViewById(R.id.cb_notify);
		autoDownloadBox = (CheckBox) findViewById(R.id.cb_autodownload);
		deleteButton = (Button) findViewById(R.id.bt_delete);
		// Hidden until stored options are found further down in onCreate.
		deleteButton.setVisibility(Button.GONE);

		scheduleSpinner
				.setOnItemSelectedListener(new PopAccountSpinnerListener(this));

		// Reuses OptionFragment's static labels, which loads that class; the order must match
		// getRetrievalSizeIndex.
		sizeLabels = new ArrayList<String>(Arrays.asList(
				OptionFragment.size5KbLabel, OptionFragment.size10KbLabel,
				OptionFragment.size20KbLabel, OptionFragment.size50KbLabel,
				OptionFragment.size100KbLabel, OptionFragment.allLabel));

		ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sizeLabels);
		sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		retrievalSpinner.setAdapter(sizeAdapter);
		retrievalSpinner
				.setOnItemSelectedListener(new PopAccountIdleSpinnerListener(
						this));

		// Extras must be present, because getExtras() is used without a null check; a missing
		// account_id reads as 0.
		Bundle extras = getIntent().getExtras();
		this.email = extras.getString("email");
		this.accountId = extras.getInt("account_id");
		this.store = DatabaseHelper.getInstance(this);
		this.account = store.getAccountOptions(accountId);

		if (account != null) {
			deleteButton.setVisibility(Button.VISIBLE);
			populateFields();
		}

		// The click listener is attached either way, but the button is only visible when options
		// already existed.
		deleteButton.setOnClickListener(new PopAccountSaveClickListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.clear();

		menuItems = new MenuItem[1];

		menuItems[0] = menu.add(0, 0, 1,
				getResources().getString(R.string.menu_item_next));
		menuItems[0].setShowAsAction(6);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 0: {
			boolean sendByDefault = sendByDefaultBox.isChecked();
			boolean notify = notifyBox.isChecked();
			boolean autodownload = autoDownloadBox.isChecked();
			this.retrievalSize = getRetrievalSize();
			// Existing options are changed in place and saved with updateAccountOptions; otherwise
			// a new record is inserted under the same account id.
			if (account != null) {
				account.setAccountName(this.scheduleValues[this.scheduleSpinner
						.getSelectedItemPosition()]);
				account.setMaxMessages(retrievalSize);
				account.setPushEnabled(sendByDefault);
				account.setNotifyFlag(notify);
				account.setNotifyOnSend(autodownload);
				this.store.updateAccountOptions(accountId, account);
			} else {
				// The new record takes the selected schedule string, the checkbox states, the
				// email and the retrieval size, and fills the remaining arguments with fixed
				// values such as AccountOption.fiveMin and 7.
				account = new AccountOption(
						this.scheduleValues[this.scheduleSpinner
								.getSelectedItemPosition()],
						AccountOption.fiveMin, true, sendByDefault, notify,
						email, 7, email,
						this.retrievalSize,
						7, true, true,
						autodownload, email);
				this.store.insertAccountOptions(accountId, account);
			}

			Intent intent = new Intent(this,
					PopSetupEmailFragment.class);
			intent.putExtra("email", email);
			intent.putExtra("account_id", accountId);
			// This class never assigns syncSchedule, so the extra carries whatever the field
			// holds, which is null unless something else has set it.
			intent.putExtra("syncSchedule", syncSchedule);
			startActivity(intent);
		}
			;
		}
		// Returns false for every item, including the ones it handles.
		return false;

	}

}
