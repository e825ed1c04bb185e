/*
 * Shows the edition upgrade dialog over a bare activity, checks its message text and clicks the
 * positive button. After the main looper runs the queued work, the next activity started through
 * the application must be a VIEW intent on the store listing.
 */
package enc.dallas.edition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rensario.encchat.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.BackendTestBase;

/** The edition upgrade prompt (as the chat screen shows it): yes opens the pro edition's store listing. */
@RunWith(RobolectricTestRunner.class)
public class LicenceUpgradeTest extends BackendTestBase {

    @Test
    public void upgradeOpensTheProStoreListing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeDialog.show(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pro_upgrade_dialog_content), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect may be posted to the main looper, so the looper is drained before the
        // started activity is read.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.messenger.app", store.getDataString());
    }
}
