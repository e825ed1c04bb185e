/*
 * Submit button handler for the verify screen. It compares the trimmed entered code with the
 * stored digits, ignoring case. A match cancels the countdown, calls AppUtils.isContactExists with
 * a string that carries the stored MSISDN, then opens the profile screen and finishes. Any other
 * input, including empty, shows an error dialog whose OK button clears the input.
 */
package com.rensario.encchat.app;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class VerifySubmitListener implements android.view.View.OnClickListener {

    final VerifyCode activity;

    VerifySubmitListener(VerifyCode verifyCode) {
        super();
        activity = verifyCode;
    }

    public void onClick(View v) {
        // Only the submit button's id is handled; clicks from other views do nothing.
        if (v.getId() == R.id.btn_verify_submit) {
            boolean flag = true;
            String expectedCode = activity.settings.getDigit();
            String enteredCode = activity.codeInput.getText().toString().trim();

            // For example, stored "ab12" accepts " AB12 " once trimmed.
            if (enteredCode.length() > 0 && enteredCode.equalsIgnoreCase(expectedCode)) {
                if (activity.countdownTimer != null)
                    activity.countdownTimer.cancel();

                AppUtils.isContactExists(activity, (new StringBuilder("##MARLO GET MSISDN :")).append(activity.settings.getMsisdn()).toString());

                // flag stays true on every path that fails the match, and that is what shows the
                // dialog below.
                flag = false;
                activity.abandoned = true;
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.setFlags(0x10000000);
                activity.startActivity(intent);
                activity.finish();
            }
            if (flag) {
                StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(activity);
                statusDialogBuilder.setMessage(R.string.verify_code_error_msg).setPositiveButton(R.string.dialog_ok, new ClearTextDialogListener(this));
                statusDialogBuilder.show();
            }
        }
    }
}
