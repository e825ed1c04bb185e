/*
 * Lets the user pick how long mail is kept for the last saved account and saves the choice.
 * onCreate loads that account, finishing at once if there is none, then builds five options
 * pairing label strings with day counts and shows them through KeepingListAdapter. The Done item
 * reads the adapter's selected position, writes it into the account and saves it through
 * DatabaseHelper before closing.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rensario.encchat.app.R;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailKeepingFragment extends BaseActivity {
	private DatabaseHelper accountManager;
	private AccountConfig account;
	private int accountId;
	List<KeepingItem> keepOptions;
	private ListView listView;
	public com.actionbarsherlock.view.MenuItem[] menuItems;
KeepingListAdapter adapter;
	/**
	 * The option list is created here so populateKeepOptions can append to it.
	 */
	public EmailKeepingFragment() {
		super();
		keepOptions = new ArrayList<KeepingItem>();
	}

	private void populateKeepOptions() {

		ArrayList<String> service_names = new ArrayList<String>(
				Arrays.asList(getResources().getString(
						R.string.days),
						getResources().getString(
								R.string.week),
						getResources().getString(
								R.string.month),
						getResources().getString(
								R.string.months),
						getResources().getString(
								R.string.never)));

		// Day counts line up by index with the labels above; 0 pairs with the never label.
		ArrayList<Integer> days = new ArrayList<Integer>(Arrays.asList(3, 7, 30, 90, 0));

		for (int i = 0; i < service_names.size(); i++) {
			KeepingItem si = new KeepingItem(this, service_names.get(i), days.get(i),
					false);
			// The option whose day count equals the account's current timeout starts checked; for
			// example, a timeout of 30 checks the month option.
			if (account.getTimeout() == days.get(i)) {
				si.setChecked(true);
			}

			keepOptions.add(si);
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_email_services);
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setDisplayOptions(8, 16);
		getSupportActionBar().setTitle(getResources().getString(R.string.Email_Keeping));
		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);	
		accountManager = DatabaseHelper.getInstance(getApplicationContext());
		accountId = accountManager.getLastAccountId();
		if (accountId > -1) {
			account = accountManager.getAccount(accountId);
		}
		// Covers both a -1 id and a lookup that returned null; populateKeepOptions relies on
		// account being set.
		if (account == null) {
			finish();
			return;
		}
		populateKeepOptions();
		listView = (ListView) findViewById(R.id.mail_list);
		listView.setVisibility(View.VISIBLE);
		adapter = new KeepingListAdapter(this, this,
				R.layout.mail_list_mailkeeing_row, keepOptions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new KeepingItemClickListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();

		menuItems = new com.actionbarsherlock.view.MenuItem[1];

		menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.ok_button_done));
		menuItems[0].setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case 0:
			int checked_pos = adapter.getSelectedPosition();
			// The selected position is stored as the timeout only when it differs from the current
			// one, and -1 skips both the change and the save.
			if (checked_pos != account.getTimeout() && checked_pos != -1) {
				account.setTimeout(checked_pos);
				}		
				if(checked_pos != -1){
					accountManager.updateAccount(accountId, account);
				}			
			// Done and Up both close the screen, but only Done reports the item as handled.
			finish();
			result = true;
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return result;
	}

}
