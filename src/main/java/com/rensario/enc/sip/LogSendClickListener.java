/*
 * Click handler on the SIP log screen that opens a chooser for e-mailing the activity's logText to
 * a fixed support address with a fixed subject. If no installed app can handle the send intent, a
 * short toast with the no-clients message is shown instead.
 */
package com.rensario.enc.sip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.rensario.encchat.app.R;

class LogSendClickListener implements View.OnClickListener {
    final LogSipActivity activity;

    LogSendClickListener(LogSipActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL  , new String[] {"logs@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log of SIP");
        intent.putExtra(Intent.EXTRA_TEXT   , this.activity.logText);
        try {
            // Wrapping the intent in a chooser lets the user pick the sending app each time rather
            // than falling back to a default.
            this.activity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            String no_email_client_installed = this.activity.getResources().getString(R.string.no_clients);
            Toast.makeText(this.activity.getApplicationContext(), no_email_client_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
