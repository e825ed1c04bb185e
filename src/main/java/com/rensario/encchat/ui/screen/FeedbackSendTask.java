/*
 * Sends feedback text off the UI thread. onPreExecute shows the screen's sending dialog, and
 * doInBackground posts the first string through CustomHttpClient. onPostExecute then dismisses the
 * dialog and shows either a success message or a connection-error message.
 */
package com.rensario.encchat.ui.screen;

import android.os.AsyncTask;

import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.app.R;

class FeedbackSendTask extends AsyncTask<String, Void, Boolean> {
    final FeedbackScreen screen;

    FeedbackSendTask(FeedbackScreen screen) {
        this.screen = screen;
    }

    /**
     * Only strings[0] is sent. A non-null response counts as success, and only then is
     * saveFeedback called, still on the background thread.
     */
    protected Boolean sendFeedback(String... strings) {
        boolean success;

        if (new CustomHttpClient().postSimple(strings[0], "[TOKEN]", screen) != null) {
            success = true;
            screen.saveFeedback();
        } else {
            success = false;
        }

        return success;
    }

    /**
     * A success result gets an information dialog; any other result gets an error dialog.
     */
    protected void onSendResult(Boolean result) {
        super.onPostExecute(result);

        screen.sendingDialog.dismissDialog();

        if (result) {
            screen.createMessageDialog(StatusDialogBuilder.TYPE_INFORMATION, screen.getResources().getString(R.string.feedback_success)).show();
        } else {
            screen.createMessageDialog(StatusDialogBuilder.TYPE_ERROR, screen.getResources().getString(R.string.has_connection_message)).show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendFeedback(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onSendResult(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Shown before the background post starts; onSendResult dismisses it whatever the outcome.
        screen.sendingDialog.showDialog();
    }
}
