/*
 * Drives VerificationActivity through phone number verification under Robolectric. Each test signs
 * in and clears the verified flag first. The shared requestCode helper types a number, presses
 * menu item 1, waits for the shadowed SmsManager to record a sent SMS, and takes the code out of
 * its text. The tests then type the code or deliver it by broadcast, and check the error dialog,
 * the activity finishing, the stored number, or the API's view of the number. Another test
 * registers a number to a second account first and checks that the screen refuses it without
 * sending an SMS.
 */
package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rensario.encchat.activities.ProfileRegistrationActivity;
import com.rensario.encchat.activities.ProfileViewActivity;
import com.rensario.encchat.activities.VerificationActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.VerifyCode;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ContactSyncHelper;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

/**
 * Phone verification: a free number gets a code by SMS; a wrong code is refused, the right one
 * registers the number, which the drawer's profile screen then shows. A number in use by another
 * account is refused with its dialog.
 */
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
        // no number verified yet: the screen opens on the number
        AppPreferences.initInstance(KryptoApplication.getInstance()).setVerified(false);
    }

    @Test
    public void wrongCodeIsRefusedRightCodeRegistersTheNumber() throws Exception {
        Intent intent = new Intent(KryptoApplication.getInstance(), VerificationActivity.class)
                .putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
        final VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        String code = requestCode(activity, "123456789");

        EditText codeField = (EditText) activity.findViewById(R.id.editText_MobileNumber);
        // Prefixing "0" gives a code that differs from the one sent, so it must be refused.
        codeField.setText("0" + code);
        // Menu item 1 both requests the code and submits it, depending on the field being shown.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(activity.getString(R.string.verify_code_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        codeField.setText(code);
        shadowOf(activity).clickMenuItem(1);
        // The number is read back from the SMS destination with its "+" dropped, so a second
        // account can ask the API whether it is taken.
        final Backend.Account other = Backend.newAccount(api, "222222");
        final String number = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress().replace("+", "");
        // Registration finishes asynchronously, so the check is polled until EXIST is 1.
        ContactsSignIn.waitFor(() -> Backend.post(api, "v1/cb0dW89TDW", "TOKEN", other.centralToken, "MASKINGID",
                other.maskingId, "MSISDN", number).getInt("EXIST") == 1);
        assertEquals(1, Backend.post(api, "v1/cb0dW89TDW", "TOKEN", other.centralToken, "MASKINGID",
                other.maskingId, "MSISDN", number).getInt("EXIST"));
    }

    @Test
    public void codeIsFilledInAfterAPauseWithoutStop() throws Exception {
        Intent intent = new Intent(KryptoApplication.getInstance(), VerificationActivity.class)
                .putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
        ActivityController<VerificationActivity> controller = Robolectric.buildActivity(VerificationActivity.class, intent).setup();
        final VerificationActivity activity = controller.get();
        String code = requestCode(activity, "123456782");
        // a dialog partly covers the code screen, then goes
        controller.pause().resume();
        Bundle bundle = new Bundle();
        bundle.putString("CODE", code);
        // The code arrives by local broadcast under the key "CODE", as after the pause and resume;
        // idling the main looper lets the receiver run before the field is read.
        LocalBroadcastHelper.getInstance().sendBroadcast(activity, VerifyCode.AUTOFILL_ACTION, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, ((EditText) activity.findViewById(R.id.editText_MobileNumber)).getText().toString());
        // Filling the code in is enough for the screen to finish without another menu click.
        ContactsSignIn.waitFor(activity::isFinishing);
    }

    /** Enters the number and asks for its code; the number is free, so the code comes by SMS. */
    private static String requestCode(VerificationActivity activity, String number) throws Exception {
        // Cleared first so that the wait below cannot be met by an SMS left over from an earlier
        // request.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        ((EditText) activity.findViewById(R.id.editText_PhoneNumber)).setText(number);
        shadowOf(activity).clickMenuItem(1);
        ContactsSignIn.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // Removing "[CODE]" from the template leaves its fixed text, and removing that from the
        // SMS leaves only the code. For example, a template "A [CODE]" and an SMS "A 1234" give
        // "1234". The template text must appear in the SMS exactly as written.
        return sms.replace(activity.getString(R.string.verify_sms).replace("[CODE]", ""), "").trim();
    }

    @Test
    public void verificationFromTheOwnProfileStoresTheNumberAndCloses() throws Exception {
        ProfileViewActivity profile = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button verify = (Button) profile.findViewById(R.id.buttonVerification);
        // Before any number is verified, the profile's button must carry ok_text_verification.
        assertEquals(profile.getString(R.string.ok_text_verification), verify.getText().toString());
        verify.performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        // Built from the intent the profile started, so the verification screen gets the profile's
        // own extras.
        final VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, opened).setup().get();
        String code = requestCode(activity, "123456780");
        ((EditText) activity.findViewById(R.id.editText_MobileNumber)).setText(code);
        shadowOf(activity).clickMenuItem(1);
        ContactsSignIn.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        String number = new ContactSyncHelper(activity).getVerifiedMsisdn();
        // Only the end is checked, since the stored number also carries the country code in front.
        assertTrue(number.endsWith("123456780"));
        // the profile screen the main screen's drawer opens shows it after its label
        AccountStatus active = new AccountStatus();
        active.setStatus("2");
        // An account status of "2" is stored for the own account before the main screen opens.
        Backend.storeSignIn(me, active);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_profile_view).performClick();
        ProfileRegistrationActivity own = Robolectric.buildActivity(ProfileRegistrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The label, a space, "+" and the stored number; for example, a stored number
        // "60123456780" shows as label + " +60123456780".
        assertEquals(own.getString(R.string.ok_text_mobile_number) + " +" + number,
                ((TextView) own.findViewById(R.id.textview_sync_contacts_status)).getText().toString());
    }

    @Test
    public void numberInUseIsRefused() throws Exception {
        Intent intent = new Intent(KryptoApplication.getInstance(), VerificationActivity.class)
                .putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // Read from the screen without "+", so the other account registers the same full number
        // this screen will submit.
        String country = ((TextView) activity.findViewById(R.id.textview_country_code)).getText().toString().replace("+", "");
        Backend.Account other = Backend.newAccount(api, "222222");
        JSONObject otp = Backend.post(api, "v1/edxTyCcFcF", "MASKINGID", other.maskingId, "COUNTRY_CODE", country, "MSISDN", country + "987654321");
        String message = otp.getString("MESSAGE");
        Backend.post(api, "v1/G8ym0l4hlk", "MASKINGID", other.maskingId, "MESSAGE_ID", otp.getString("MESSAGE_ID"),
                "MSISDN", country + "987654321", "OTP", message.substring(message.length() - 4));

        // Cleared so that the null check at the end only reflects this request.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        ((EditText) activity.findViewById(R.id.editText_PhoneNumber)).setText("987654321");
        shadowOf(activity).clickMenuItem(1);
        ContactsSignIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.number_used),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A number already in use gets the dialog and no SMS.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
