/*
 * Deletes the current email account in the background while a horizontal progress dialog is shown.
 * onPreExecute builds the dialog, doInBackground hands off to deleteInBackground, progress
 * published there reaches updateProgress, and the returned string goes to finishDeletion. A null
 * result means success, and any other result is the failed status code. On success the loader is
 * released, the current account is cleared, and stored data, images, notices and the notification
 * are removed before EmailServicesActivity is started; on failure the owner's account id is
 * restored and an info dialog is shown.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.notification.EmailNoticeStore;
import com.rensario.encchat.notification.NotificationProcessor;

import enc.dallas.kryptonemail.EmailServicesActivity;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.EmailLoader;
import enc.dallas.kryptonemail.account.EmailUtils;

import java.io.File;

class DeleteAccountTask extends AsyncTask<Void, Integer, String> {

    ProgressDialog progressDialog;

    final DeleteAccountFragment owner;

    /**
     * The background thread writes this before each publishProgress call and updateProgress reads
     * it on the UI thread; the steps are 50, 75 and, only when the image folder exists, 100.
     */
    int progress = 0;

    DeleteAccountTask(final DeleteAccountFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(this.owner.activity);

        // The message comes from the fragment's resources and is set only while the fragment is
        // attached; otherwise the dialog shows with no message.
        if (this.owner.isAdded()) {
            progressDialog.setMessage(this.owner.getResources().getString(R.string.Deleting_Account));
        }

        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        super.onPreExecute();
    }

    protected String  deleteInBackground(final Void... params) {

        EmailLoader loader;

        String errorCode = null;

        // A return code of 0 selects the deletion path; any other value leaves all data in place
        // and is returned as text, so 3 becomes "3".
        int returnCode = EmailUtils.fetchStatusCode(owner.activity, "", 1);
        if (returnCode == 0) {

            progress = 50;
            publishProgress(progress);

            loader = EmailLoader.getInstance(owner.activity);
            loader.release();

            AccountPrefs appSession = AccountPrefs.getInstance(owner.activity.getApplicationContext());
            appSession.setCurrentAccountId(-1);

            owner.wipeAccountData();

            progress = 75;
            publishProgress(progress);

            final File saveLocation = new File(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "DemoApp Email Images/");
            if (saveLocation.exists()) {
                owner.deleteRecursive(saveLocation);
                progress = 100;
                publishProgress(progress);
            }

            new EmailNoticeStore(owner.activity.getApplicationContext()).clearPrefs();
            NotificationProcessor.getInstance().cancelNotification(742);

            LocalBroadcastHelper.getInstance().sendBroadcast(owner.activity.getApplicationContext()
                    , MainActivity.XMPP_REFRESH_ACTION, null);



        } else {

            AccountPrefs appSession = AccountPrefs.getInstance(owner.activity.getApplicationContext());
            // Restores the current account id to the one the fragment was showing, because the
            // deletion did not go ahead.
            appSession.setCurrentAccountId(owner.accountId);

            errorCode = String.valueOf(returnCode);

        }

        return errorCode;
    }

    protected void finishDeletion(String result) {

        try {

            // Any exception thrown while dismissing is swallowed, so the result below is still
            // handled.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (Exception ex) {
            // ignored
        }

        if(result == null) {

            owner.activity.finish();
            final Intent intent = new Intent(owner.activity, EmailServicesActivity.class);
            owner.activity.startActivity(intent);

        }else{
            // failure
            Validator.showInfoDialog(owner.activity, R.string.has_connection_message);
        }
        super.onPostExecute(result);
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // Uses the shared progress field rather than the published values.
        progressDialog.setProgress(progress);
    }

    @Override
    protected String doInBackground(Void... params) {
        return deleteInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        finishDeletion(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);

    }
}
