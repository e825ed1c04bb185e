package com.rensario.encchat.celcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rensario.encchat.activities.UserLoginActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.Backend;
import stubs.api.BackendTestBase;

/**
 * Sign-up as the start route opens it: the free-trial registration reaches the API stand-in, which
 * refuses it, so the screen stays with its error, and its log-in link opens the login; the phone
 * number screen refuses a number that does not parse or belongs to another account, and for a
 * valid one requests the one-time code, whose screen fills the code from the SMS and has the API
 * check it.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceSignUpTest extends BackendTestBase {
    /** The last dialog shown once the background work has posted it (not the loading screen). */
    static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    /** The action bar item with this id, as ActionBarSherlock hands it to the screen. */
    static com.actionbarsherlock.view.MenuItem menuItem(final int id) {
        return (com.actionbarsherlock.view.MenuItem) Proxy.newProxyInstance(LicenceSignUpTest.class.getClassLoader(),
                new Class<?>[]{com.actionbarsherlock.view.MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id : null);
    }

    /** The control is drawn showing this word, at least 48dp high (a finger can press it). */
    public static void assertDrawn(View control, int wordId) {
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<View>();
        control.findViewsWithText(found, control.getContext().getString(wordId), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(control.isShown() && !found.isEmpty() && found.get(0).isShown());
        assertTrue(control.getHeight() >= 48 * control.getResources().getDisplayMetrics().density);
    }

    @Test
    public void freeTrialIsRefusedAndSignUpStays() throws Exception {
        CelcomSignUpActivity activity = Robolectric.buildActivity(CelcomSignUpActivity.class).setup().get();
        assertDrawn(activity.findViewById(R.id.btnSignUp), R.string.sign_up);
        activity.findViewById(R.id.btnSignUp).performClick();

        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.call_text_registration_failed), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppPreferences.initInstance(activity).isActivatedSuccessfully());
    }

    @Test
    public void logInLinkOpensLogin() {
        CelcomSignUpActivity activity = Robolectric.buildActivity(CelcomSignUpActivity.class).setup().get();
        View link = activity.findViewById(R.id.llLogin);
        assertDrawn(link, R.string.login_button);
        link.performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneNumberThatDoesNotParseIsRefused() throws Exception {
        CelcomVerificationPhoneActivity activity = Robolectric.buildActivity(CelcomVerificationPhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_PhoneNumber)).setText("abc");
        activity.onOptionsItemSelected(menuItem(1));

        AlertDialog dialog = awaitDialog();
        assertEquals("Invalid phone number", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otpRequestAndSmsCodeEntry() throws Exception {
        Backend.Account account = Backend.newAccount(api, "123456");
        AccountStatus status = new AccountStatus();
        Backend.storeSignIn(account, status);

        CelcomVerificationPhoneActivity phone = Robolectric.buildActivity(CelcomVerificationPhoneActivity.class).setup().get();
        EditText number = (EditText) phone.findViewById(R.id.editText_PhoneNumber);
        assertEquals(phone.getString(R.string.ok_text_mobile_number), number.getHint().toString());
        number.setText("2015550123");
        phone.onOptionsItemSelected(menuItem(1));
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(phone).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertEquals(CelcomVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("", next.getStringExtra("MESSAGE_ID"));

        CelcomVerificationCodeActivity code = Robolectric.buildActivity(CelcomVerificationCodeActivity.class, next).setup().get();
        assertDrawn(code.findViewById(R.id.tv_resend_code), R.string.resend_code);
        Bundle sms = new Bundle();
        sms.putString("MESSAGE", "Your verification code is 4321");
        sms.putString("ADDRESS", "KRYPTO");
        LocalBroadcastHelper.getInstance().sendBroadcast(code, "BRC_ON_SMS_RECEIVE", sms);
        EditText field = (EditText) code.findViewById(R.id.edt_verify_code);
        for (int i = 0; i < 600 && !"4321".equals(field.getText().toString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("4321", field.getText().toString());

        code.onOptionsItemSelected(menuItem(1));
        AlertDialog dialog = awaitDialog();
        assertEquals(code.getString(R.string.CODE_OTP_NOT_MATCHED), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    /**
     * A number that another account verified (its device sending it as the app does: the region
     * code and the number with its dialling code) is taken: the phone check asks whether to go on,
     * and going on is refused for a number that needs the one used before.
     */
    @Test
    public void numberOfAnotherAccountIsTaken() throws Exception {
        Backend.Account other = Backend.newAccount(api, "654321");
        JSONObject otp = Backend.post(api, "v1/edxTyCcFcF", "COUNTRY_CODE", "FR", "MSISDN", "33698765432",
                "MASKINGID", other.maskingId, "ISLOGIN", "0");
        Backend.post(api, "v1/G8ym0l4hlk", "MESSAGE_ID", otp.getString("MESSAGE_ID"), "MSISDN", "33698765432",
                "OTP", otp.getString("MESSAGE"), "MASKINGID", other.maskingId);
        Backend.storeSignIn(Backend.newAccount(api, "123456"), new AccountStatus());

        CelcomVerificationPhoneActivity phone = Robolectric.buildActivity(CelcomVerificationPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.editText_PhoneNumber)).setText("+33 6 98 76 54 32");
        phone.onOptionsItemSelected(menuItem(1));
        AlertDialog taken = awaitDialog();
        assertEquals(phone.getString(R.string.number_used), shadowOf(taken).getMessage().toString());

        taken.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog refused = awaitDialog();
        assertEquals(phone.getString(R.string.previous_phone_number_required), shadowOf(refused).getMessage().toString());
        assertNull(shadowOf(phone).getNextStartedActivity());
    }
}
