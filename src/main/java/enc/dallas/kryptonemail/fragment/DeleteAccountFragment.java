/*
 * Deletes the stored data for one email account. showDeleteConfirm loads the account and shows a
 * warning dialog whose delete and cancel buttons receive this fragment. deleteAccount, which is
 * synchronized, reloads the account and releases the EmailLoader. It then calls wipeAccountData
 * and removes the image folder on external storage. A click on btnOK runs the same deletion
 * through DeleteAccountTask.
 */
package enc.dallas.kryptonemail.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AutoDownloadScheduler;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailLoader;
import enc.dallas.kryptonemail.model.AccountConfig;

import java.io.File;

/**
 * The lint check is suppressed because the only constructor takes arguments, while the framework
 * recreates fragments through a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class DeleteAccountFragment extends MainFragment implements View.OnClickListener {

    /**
     * Starts as an empty config and is replaced by the stored account each time showDeleteConfirm
     * or deleteAccount runs.
     */
    private AccountConfig account = new AccountConfig();
	public Activity hostActivity;
    public int accountId;
    private DatabaseHelper accountStore;

    /**
     * The activity is kept twice: as a plain Activity in hostActivity, and cast into the inherited
     * activity field. The cast throws ClassCastException unless the activity is a
     * SherlockFragmentActivity.
     */
    public DeleteAccountFragment(Activity activity, int accountId) {
    	hostActivity = activity;
    	this.activity = (com.actionbarsherlock.app.SherlockFragmentActivity) activity;
        this.accountId = accountId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Deletes children before their parent, because File.delete removes a directory only when it
     * is empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    
    public void showDeleteConfirm() {
    	accountStore = DatabaseHelper.getInstance(hostActivity);
    	account = accountStore.getAccount(accountId);
    	// The dialog is shown only when Validator reports the host activity is still alive.
    	if (Validator.isActivityAlive(hostActivity))
    	{
 	        StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_WARNING, hostActivity);
 	        
 	        builder.setMessage(hostActivity.getResources().getString(R.string.account_delete_warn));
 	
 	        builder.setPositiveButton(hostActivity.getResources().getString(R.string.btnDelete),
 	        		new ConfirmDeleteListener(this)
 	        );
 	        builder.setNegativeButton(hostActivity.getResources().getString(R.string.btnCancel),
 	        		new CancelDeleteListener(this)
 	        );
 	        builder.show();
 		}
    }

    
    
    /**
     * Being synchronized, concurrent calls on the same fragment run one after another. Nothing is
     * wiped unless the account exists and getLastAccountId() is above zero. The EmailLoader is
     * released before either check.
     */
    public synchronized void deleteAccount() {
		accountStore = DatabaseHelper.getInstance(hostActivity);
    	account = accountStore.getAccount(accountId);
    	EmailLoader.getInstance(hostActivity).release();
    	if (account != null && accountStore.getLastAccountId() > 0) {
    		
            wipeAccountData();
            StringBuilder sb = new StringBuilder();
            // No separator is added after the storage directory, so the path nests only if
            // ROOT_DIR begins with one. For example, "/storage/emulated/0" + ROOT_DIR + "EncChat
            // Email Images/".
            sb.append(Environment.getExternalStorageDirectory()).append(DataAccessUtil.ROOT_DIR).append("EncChat Email Images/");
            deleteRecursive(new File(sb.toString()));
            

    	}
    }
    
    /**
     * Uses accountStore as set by deleteAccount, so it must run after that assignment. The
     * preference, alarm and backup steps happen only if clearAllTables reports success.
     */
    public void wipeAccountData(){
		
		if (accountStore.clearAllTables()) {

    		// A null address is left null; any other value is reset to an empty string.
    		if (ReceiveEmailFragment.LAST_ACCOUNT_ADDRESS != null) ReceiveEmailFragment.LAST_ACCOUNT_ADDRESS = "";
            AccountPrefs.getInstance(hostActivity.getApplicationContext()).clear();

            // Both the session alarm and the Wi-Fi alarm are cancelled, so no automatic download
            // remains scheduled after the wipe.
            AutoDownloadScheduler scheduler = new AutoDownloadScheduler(hostActivity.getApplicationContext());
            scheduler.cancelSessionAlarm();
            scheduler.cancelWifiAlarm();
            
            // The user-info backup starts only after the tables and preferences have been cleared.
            BackupRestoreTask backupRestoreTask = new BackupRestoreTask(hostActivity);
            backupRestoreTask.startBackupUserInfo();
		}
        else {
            // Both callers run this off the UI thread, and this fragment is never attached.
            hostActivity.runOnUiThread(() -> Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.email_error_cannot_delete_account), Toast.LENGTH_LONG).show());
        }
    }

	@Override
	public void onClick(View v) {
		// Only btnOK is handled; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.btnOK:
			DeleteAccountTask task = new DeleteAccountTask(this);
			task.execute();
			break;
		}
	}
}
