/*
 * AsyncTask whose background step returns null. Afterwards, on the main thread, it clears the
 * contact sync helper's state and sets both verification flags to false. performAction starts it
 * when a message of content type 511 arrives.
 */
package com.rensario.encchat.codec;

import android.content.Context;
import android.os.AsyncTask;

import com.rensario.encchat.chat.ContactSyncHelper;

final class RefreshTask extends AsyncTask<Integer, Integer, Integer> {

    final Context context;

    RefreshTask(Context appCxt) {
        context = appCxt;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Integer result) {
        ContactSyncHelper helper = new ContactSyncHelper(context);
        helper.updateState("");
        helper.setVerificationState(false, false);
        super.onPostExecute(0);
    }
}
