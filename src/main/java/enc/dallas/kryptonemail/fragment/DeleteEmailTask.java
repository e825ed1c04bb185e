package enc.dallas.kryptonemail.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.rensario.encchat.app.R;

/**
 * Shows a progress dialog, deletes in the background, then signals completion on the UI thread.
 */
class DeleteEmailTask extends AsyncTask<Void, Void, Void> {
	ProgressDialog progressDialog;
	final EmailDeleteDialog fragment;
	private boolean deleteFailed;

	DeleteEmailTask(EmailDeleteDialog fragment){
		this.fragment = fragment;
	}


	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(fragment.context, "", 
				fragment.context.getResources().getString(R.string.deleting_email_message));

	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// An exception stops the deletion midway. It is recorded so that onPostExecute refreshes
		// the list but does not close the host as if the message were deleted.
		try {

			fragment.deleteEmails();

		} catch (Exception e) {
			e.printStackTrace();
			deleteFailed = true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();

		fragment.deleteCompleted = 1;

		fragment.callback.perform();

		if (deleteFailed) {
			return;
		}

		// Closes the host only when its class name contains "MessageDetail". The cast relies on
		// that host being an Activity.
		if(fragment.context.getClass().toString().contains("MessageDetail")){
			Activity activity = (Activity) fragment.context;
			activity.finish();
		}
	}
}
