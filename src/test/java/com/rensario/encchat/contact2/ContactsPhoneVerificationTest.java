package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rensario.encchat.activities.VerificationActivity;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import stubs.api.ApiServer;
import stubs.api.Backend;

/** Phone verification: the number gets a code by SMS; a wrong code is refused, the right one registers the number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ContactsPhoneVerificationTest {
    private ApiServer api;
    private Backend.Account me;

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
    }

    @Test
    public void wrongCodeIsRefusedRightCodeRegistersTheNumber() throws Exception {
        Intent intent = new Intent(KryptoApplication.getInstance(), VerificationActivity.class)
                .putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
        final VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editText_PhoneNumber)).setText("123456789");
        shadowOf(activity).clickMenuItem(1);
        ContactsSignIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // the number is checked; keep it and get the code by SMS
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        String code = sms.replace(activity.getString(R.string.verify_sms).replace("[CODE]", ""), "").trim();

        EditText codeField = (EditText) activity.findViewById(R.id.editText_MobileNumber);
        codeField.setText("0" + code);
        shadowOf(activity).clickMenuItem(1);
        assertEquals(activity.getString(R.string.verify_code_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        codeField.setText(code);
        shadowOf(activity).clickMenuItem(1);
        final Backend.Account other = Backend.newAccount(api, "222222");
        final String number = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress().replace("+", "");
        ContactsSignIn.waitFor(() -> Backend.post(api, "v1/cb0dW89TDW", "TOKEN", other.centralToken, "MASKINGID",
                other.maskingId, "MSISDN", number).getInt("EXIST") == 1);
        assertEquals(1, Backend.post(api, "v1/cb0dW89TDW", "TOKEN", other.centralToken, "MASKINGID",
                other.maskingId, "MSISDN", number).getInt("EXIST"));
    }
}
