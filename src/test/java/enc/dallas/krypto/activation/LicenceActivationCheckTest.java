/*
 * Seeds the stored account status as JSON in AppPreferences and runs the CHECK action of
 * ActivationRunner on a bare activity. Each test then looks at what that action started or
 * changed. The cases differ only in the status value or the force version. The last test covers a
 * sign-up screen whose loading dialog is released after the screen is destroyed.
 */
package enc.dallas.krypto.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.celcom.CelcomSignUpActivity;
import com.rensario.encchat.ui.screen.LoadingScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.BackendTestBase;

/**
 * The start check (ActivationRunner CHECK, as MainActivity's ActivationCheckRunnable runs it) reads
 * the stored account status: none goes to sign-up, 1 (expired in PRO) to the payment screen, 7
 * (terminated) offline, 2..6 (active) on; a required update (a stored force version above the
 * app's) asks to update from the store. The test seeds the stored status itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceActivationCheckTest extends BackendTestBase {
    private AppPreferences preferences;

    @Before
    public void online() {
        preferences = AppPreferences.initInstance(RuntimeEnvironment.getApplication());
        // Each test starts online, so an offline flag set by the terminated case cannot carry into
        // the others.
        ActivationUtility.markOnline();
    }

    private Activity check(String status) {
        return check(status, "");
    }

    private Activity check(String status, String forceVersion) {
        // A null status stores null, which means there is no stored status. Otherwise status and
        // actual_status get the same value, the end date lies far ahead, and an empty
        // force_version is used unless one is given.
        preferences.setActivationStatus(status == null ? null : "{\"account_id\":\"41\",\"masking_id\":\"77001234\","
                + "\"status\":\"" + status + "\",\"actual_status\":\"" + status + "\",\"sub_end_date\":\"2099-01-01\","
                + "\"force_version\":\"" + forceVersion + "\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The runner runs on the test thread, then the main looper is drained so any UI work it
        // posts takes effect before the checks.
        new ActivationRunner(activity, ActivationAction.CHECK).run();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void noStoredStatusGoesToSignUp() {
        Intent next = shadowOf(check(null)).getNextStartedActivity();
        assertEquals(CelcomSignUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void expiredStatusOpensThePaymentScreen() {
        Activity activity = check("1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentScreenFragment.class.getName(), next.getComponent().getClassName());
        // Status 1 must open the payment screen flagged as expired and finish the checking
        // activity.
        assertTrue(next.getBooleanExtra("IS_EXPIRED", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void terminatedStatusGoesOffline() {
        preferences.setLogInToXmpp(true);
        Activity activity = check("7");
        // Status 7 starts nothing, turns the app offline and clears the XMPP login flag set just
        // above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ActivationUtility.isOffline());
        assertFalse(preferences.isLogInToXmpp());
    }

    @Test
    public void activeStatusPasses() {
        Activity activity = check("4");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ActivationUtility.isOffline());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void requiredUpdateSendsToTheStore() {
        // Force version 99.0 is above the app's own version, so the update prompt is expected.
        Activity activity = check("4", "99.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.forceUpdate), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.rensario.encchat.app", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpFailureReportedAfterTheScreenClosesIsIgnored() throws Exception {
        ActivityController<GettingStartedFragment> controller = Robolectric.buildActivity(GettingStartedFragment.class).setup();
        GettingStartedFragment screen = controller.get();
        // A LoadingScreen is attached first, so the failure path has a dialog to release.
        screen.progressDialog = new LoadingScreen(screen);
        // The sign-up thread reports its failure, which queues the dialog's release...
        Thread signUp = new Thread(screen::hideLoadingDialog);
        signUp.start();
        // Joining ensures the release is already queued on the main looper before the screen is
        // destroyed.
        signUp.join();
        // ...and the screen closes before the queued release runs.
        controller.pause().stop().destroy();
        // The queued release runs only now, after destroy, and must still leave progressDialog
        // null.
        ShadowLooper.idleMainLooper();
        assertNull(screen.progressDialog);
    }
}
