/*
 * Fills the verify screen's input with the code from the CODE extra. When that trimmed code
 * matches the stored digits, ignoring case, it opens the profile screen, finishes the verify
 * screen and cancels its countdown.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

class AutoFillReceiver extends BroadcastReceiver {

    final VerifyCode activity;

    AutoFillReceiver(VerifyCode verifyCode) {
        super();
        activity = verifyCode;
    }

    public void onReceive(Context context, Intent intent) {
        AppLogger.logInfo("VerifyCode", "refreshReceiver xxxxxxxxxxxxx");
        String code = intent.getExtras().getString("CODE");
        activity.codeInput.setText(code.trim());
        AppLogger.logInfo("VerifyCode", "BRC_AUTOFILL");
        String expectedCode = activity.settings.getDigit();
        String enteredCode = code.trim();
        // An empty code never passes. On a mismatch the filled text stays in the box for the user
        // to edit.
        if (enteredCode.length() == 0 || !enteredCode.equalsIgnoreCase(expectedCode)) {
            return;
        }
        // Set before finish(), the same as on the manual path in VerifySubmitListener.
        activity.abandoned = true;
        Intent profileIntent = new Intent(activity, ProfileActivity.class);
        profileIntent.setFlags(0x10000000);
        activity.startActivity(profileIntent);
        activity.finish();
        if (activity.countdownTimer != null)
            activity.countdownTimer.cancel();
    }
}
