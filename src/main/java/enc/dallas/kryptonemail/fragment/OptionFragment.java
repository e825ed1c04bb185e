/*
 * Edits the sync options of one mail account and then opens ImapSetupEmailFragment. onCreate fills
 * the period, schedule and retrieval-size spinners, loads the AccountOption stored under the
 * "account_id" extra and sets the controls from it. The Next item reads the controls back, writes
 * them into the same AccountOption, saves it with updateAccountOptions and starts the setup screen
 * with the email and account id. Stored values and spinner positions are linked by the fixed lists
 * and switch mappings in this class, so those orders must stay in step.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.SyncPeriod;
import enc.dallas.kryptonemail.model.AccountOption;

import java.util.ArrayList;
import java.util.Arrays;

public class OptionFragment extends BaseActivity {

	public static final String TAG = "OptionFragment";

	private AccountOption account;
	private DatabaseHelper store;
	private ArrayList<SyncPeriod> periods;
	private ArrayList<String> sizeLabels;
	/**
	 * The list order defines the schedule spinner positions, and onOptionsItemSelected indexes
	 * this list by the selected position to get the value to save.
	 */
	ArrayList<String> syncScheduleValues = new ArrayList<String>(Arrays.asList(
			AccountOption.fiveMin, AccountOption.tenMin,
			AccountOption.fifteenMin, AccountOption.thirtyMin,
			AccountOption.everyHour, AccountOption.twoHour,
			AccountOption.fourHour, AccountOption.onceDay));

	public MenuItem[] menuItems;

	private int retrievalSize;

	private int accountId;

	String syncSchedule;

	CheckBox notifyBox;
	private boolean notify = false;

	CheckBox syncEmailBox;
	CheckBox syncCalendarBox;
	CheckBox syncBox;
	CheckBox autoDownloadBox;
	private boolean autoDownload = false;

	Spinner periodSpinner;
	Spinner syncScheduleSpinner;
	EditText peakScheduleEdit;
	Spinner retrievalSizeSpinner;
	Spinner calendarPeriodSpinner;
	private String email;
	/**
	 * These labels are resolved from KryptoApplication when the class is initialized, so the
	 * application instance must exist before this class is first used; PopAccountOptionFragment
	 * also reads them.
	 */
	public final static String size5KbLabel = KryptoApplication.getInstance()
			.getResources().getString(R.string.SIZE_5KB);
	public final static String size10KbLabel = KryptoApplication.getInstance()
			.getResources().getString(R.string.SIZE_10KB);
	public final static String size20KbLabel = KryptoApplication.getInstance()
			.getResources().getString(R.string.SIZE_20KB);
	public final static String size50KbLabel = KryptoApplication.getInstance()
			.getResources().getString(R.string.SIZE_50KB);
	public final static String size100KbLabel = KryptoApplication
			.getInstance().getResources().getString(R.string.SIZE_100KB);
	public final static String allLabel = KryptoApplication.getInstance()
			.getResources().getString(R.string.all);

	/**
	 * Inverse of getRetrievalSize: any stored value outside the five sizes, including 0, selects
	 * index 5, the "all" entry. For example, 50000 gives 3, which is the SIZE_50KB label.
	 */
	private int getRetrievalSizeIndex() {

		switch (account.getMaxMessages()) {
		case 5000:
			return 0;
		case 10000:
			return 1;
		case 20000:
			return 2;
		case 50000:
			return 3;
		case 100000:
			return 4;
		default:
			return 5;
		}
	}

	private int getSyncScheduleIndex() {
		// indexOf returns -1 when the stored label is not one of the eight schedule values.
		return syncScheduleValues.indexOf(account.getAccountLabel());
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Maps the selected label back to a byte limit by comparing it with the static labels; the
	 * "all" label and any other text give 0, which getRetrievalSizeIndex turns back into index 5.
	 */
	protected int getRetrievalSize() {
		String label = retrievalSizeSpinner.getSelectedItem().toString();

		int size = -1;

		if (label.equals(size5KbLabel)) {
			size = 5000;
		} else if (label.equals(size10KbLabel)) {
			size = 10000;
		} else if (label.equals(size20KbLabel)) {
			size = 20000;
		} else if (label.equals(size50KbLabel)) {
			size = 50000;
		} else if (label.equals(size100KbLabel)) {
			size = 100000;
		} else {
			size = 0;
		}

		return size;
	}

	/**
	 * Positions follow the periods list built in onCreate: 0→1, 1→3, 2→7, 3→14 and 4→30 days;
	 * position 5 (ALL) and any other value give 0.
	 */
	protected int getSyncDays() {
		int days = 0;

		switch (periodSpinner.getSelectedItemPosition()) {
		case 0:
			days = 1;
			break;
		case 1:
			days = 3;
			break;
		case 2:
			days = 7;
			break;
		case 3:
			days = 14;
			break;
		case 4:
			days = 30;
			break;
		}

		return days;
	}

	public String getEmail() {
		return this.email;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_imap_account_option);
		ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setDisplayOptions(8, 16);
		getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_pop_account_option));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		periodSpinner = (Spinner) findViewById(R.id.ed_emailperiod);
		syncScheduleSpinner = (Spinner) findViewById(R.id.ed_syncschedule);
		peakScheduleEdit = (EditText) findViewById(R.id.ed_peakschedule);
		retrievalSizeSpinner = (Spinner) findViewById(R.id.ed_retrievalsize);
		calendarPeriodSpinner = (Spinner) findViewById(R.id.sp_periodtosynccalendar);
		notifyBox = (CheckBox) findViewById(R.id.cb_notify);
		syncEmailBox = (CheckBox) findViewById(R.id.cb_syncemail);
		syncCalendarBox = (CheckBox) findViewById(R.id.cb_synccalendar);
		autoDownloadBox = (CheckBox) findViewById(R.id.cb_autodownload);

		periods = new ArrayList<SyncPeriod>();
		periods.add(SyncPeriod.LAST_1_DAY);
		periods.add(SyncPeriod.LAST_3_DAYS);
		periods.add(SyncPeriod.LAST_WEEK);
		periods.add(SyncPeriod.LAST_2_WEEKS);
		periods.add(SyncPeriod.LAST_MONTH);
		periods.add(SyncPeriod.ALL);
		// Each spinner uses the platform simple item layouts; selection changes go to
		// OptionSpinnerListener with this activity.
		ArrayAdapter<SyncPeriod> adapter = new ArrayAdapter<SyncPeriod>(this,
				android.R.layout.simple_spinner_item, periods);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodSpinner.setAdapter(adapter);
		periodSpinner.setOnItemSelectedListener(new OptionSpinnerListener(this));

		ArrayAdapter<String> scheduleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, syncScheduleValues);
		scheduleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		syncScheduleSpinner.setAdapter(scheduleAdapter);

		syncScheduleSpinner
				.setOnItemSelectedListener(new SyncScheduleSpinnerListener(this));

		// The six labels must stay in the order used by getRetrievalSizeIndex (5KB, 10KB, 20KB,
		// 50KB, 100KB, all).
		sizeLabels = new ArrayList<String>(Arrays.asList(
				KryptoApplication.getInstance().getResources()
						.getString(R.string.SIZE_5KB),
				KryptoApplication.getInstance().getResources()
						.getString(R.string.SIZE_10KB),
				KryptoApplication.getInstance().getResources()
						.getString(R.string.SIZE_20KB),
				KryptoApplication.getInstance().getResources()
						.getString(R.string.SIZE_50KB), size100KbLabel,
				KryptoApplication.getInstance().getResources()
						.getString(R.string.all)));
		ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sizeLabels);
		sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		retrievalSizeSpinner.setAdapter(sizeAdapter);
		retrievalSizeSpinner
				.setOnItemSelectedListener(new OptionIdleSpinnerListener(this));

		// Extras are required here: a start without them makes getExtras() null and the next call
		// throws. A missing account_id reads as 0.
		Bundle extras = getIntent().getExtras();
		accountId = extras.getInt("account_id");
		setEmail(extras.getString("email"));
		store = DatabaseHelper.getInstance(this);
		account = store.getAccountOptions(accountId);

		// Selections are set only after the adapters are attached, because the positions refer to
		// the lists above.
		syncScheduleSpinner.setSelection(getSyncScheduleIndex());
		retrievalSizeSpinner.setSelection(getRetrievalSizeIndex());
		// The auto-download checkbox is bound to the notify-on-send flag, and Next saves it back
		// to that same flag.
		autoDownloadBox.setChecked(account.getNotifyOnSend());
		notifyBox.setChecked(account.isNotifyEnabled());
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
		case 0:

			// The value saved is taken by position from syncScheduleValues rather than from the
			// spinner's item, and it is stored with setAccountName.
			syncSchedule = String.valueOf(syncScheduleValues
					.get(syncScheduleSpinner.getSelectedItemPosition()));

			notify = notifyBox.isChecked();

			this.retrievalSize = getRetrievalSize();

			autoDownload = autoDownloadBox.isChecked();

			account.setMaxMessages(retrievalSize);
			account.setAccountName(syncSchedule);
			account.setNotifyFlag(notify);
			account.setNotifyOnSend(autoDownload);
			// Options are saved before the setup screen starts; this screen is not finished, so
			// going back returns here.
			store.updateAccountOptions(accountId, account);
			Intent intent = new Intent(this, ImapSetupEmailFragment.class);
			intent.putExtra("email", this.email);
			intent.putExtra("account_id", accountId);
			startActivity(intent);

		}

		// Returns false for every item, including the ones it handles.
		return false;
	}

}
