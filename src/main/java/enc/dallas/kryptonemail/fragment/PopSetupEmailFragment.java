/*
 * Final step of POP account setup, where the two name fields are edited and setup is completed.
 * onCreate reads the email and account id from the intent and loads that account's options. Done
 * saves both fields, records the login and resets the last sync time. It also schedules the
 * session and auto-download alarms from the stored options, starts a user-info backup and returns
 * to MainActivity.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.settings.AppSettings;
import com.drasarex.sdk.log.Logger;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AutoDownloadScheduler;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountOption;

public class PopSetupEmailFragment extends BaseActivity {

    private EditText accountNameField;
    private EditText yourNameField;
    public MenuItem[] menuItems;
    private String keyString;
    private String emailAddress;
    private AccountOption account;
    /**
     * Alarm job id, derived from the account label by the scheduler in the Done handler.
     */
    private long jobId;
    private DatabaseHelper accountStore;
    private int accountId;

    private AutoDownloadScheduler scheduler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_fragment_pop_setup_email);

        //toolbar
        ActionBar toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayOptions(8, 16);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_pop_account_option));
        toolbar.setDisplayUseLogoEnabled(true);
        toolbar.setDisplayShowTitleEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        toolbar.setDisplayHomeAsUpEnabled(true);
        scheduler = new AutoDownloadScheduler(PopSetupEmailFragment.this);

        accountNameField = (EditText) findViewById(R.id.ed_accountname);
        yourNameField = (EditText) findViewById(R.id.ed_yourname);

        // getExtras returns null when the intent carries none, so this screen must be started with
        // the "email" and "account_id" extras or onCreate throws.
        Bundle extras = getIntent().getExtras();
        emailAddress = extras.getString("email");
        accountId = extras.getInt("account_id");
        accountStore = DatabaseHelper.getInstance(PopSetupEmailFragment.this);
        account = accountStore.getAccountOptions(accountId);

        // When options exist, each field is filled from its getter and the cursor is placed at the
        // end of the text; a null getter value would throw at length().
        if (account != null) {
            accountNameField.setText(account.getSound());
            accountNameField.setSelection(account.getSound().length());
            yourNameField.setText(account.getPassword());
            yourNameField.setSelection(account.getPassword().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        menuItems = new MenuItem[1];
        menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.ok_button_done)); //done
        menuItems[0].setShowAsAction(6);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 0:

                // Options are saved only if they were loaded; the login, sync reset, backup and
                // navigation below run either way.
                if (account != null) {
                    account.setSound(accountNameField.getText().toString());
                    account.setPassword(yourNameField.getText().toString());
                    accountStore.updateAccountOptions(accountId, account);
                }

                AccountPrefs accountPrefs = AccountPrefs.getInstance(getApplicationContext());
                accountPrefs.setLogin(emailAddress);
                accountPrefs.setLastSync(-1L);

                if (account != null) {
                    keyString = account.getAccountLabel();
                    // The session alarm is started with the job id the scheduler derives from the
                    // account label; the notify flag then decides between starting auto-download
                    // at the default interval and cancelling the wifi alarm.
                    jobId = scheduler.intervalFor(keyString);
                    scheduler.startSessionAlarm(PopSetupEmailFragment.this, jobId);
                    if (account.getNotifyOnSend())
                        scheduler.startAutoDownload(AutoDownloadScheduler.defaultIntervalMillis); // 10 minutes
                    else
                        scheduler.cancelWifiAlarm();
                }

                OfflineManager.setLongDelay();
                new BackupRestoreTask(PopSetupEmailFragment.this).startBackupUserInfo();

                // These flags clear the activities above an existing MainActivity and reuse it
                // instead of stacking another, so the setup screens on top of it are closed.
                Intent intent = new Intent(PopSetupEmailFragment.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("notification", 0);
                startActivity(intent);

                // The success event is sent through the logger's logError call, together with the
                // email address and the activation key.
                Logger.getInstance().logError(PopSetupEmailFragment.class.getSimpleName(), "EMAIL_SETUP_OTHER_MAIL_SUCCESS", emailAddress + " has just been set up successly", "MASKINGID", AppSettings.getActivationKey());

                break;

            case android.R.id.home:

                finish();

                break;
        }
        return false;
    }

}
