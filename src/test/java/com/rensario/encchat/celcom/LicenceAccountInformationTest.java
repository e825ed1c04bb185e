/*
 * Checks the account information screen against a sign-in stored the way sign-in leaves it,
 * holding a fixed subscription end time. The test then follows the screen's menu item 11 into the
 * transaction history and waits for the history's answer dialog. The dialog can only appear after
 * background work has posted it to the main looper.
 */
package com.rensario.encchat.celcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.Backend;
import stubs.api.BackendTestBase;

/**
 * Account information shows the stored account (seeded here as sign-in leaves it) and opens the
 * transaction history, which shows what the API answers for the account: no transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceAccountInformationTest extends BackendTestBase {
    @Test
    public void accountAndTransactionHistoryShowTheApiData() throws Exception {
        // Registers an account with the API under "123456"; storeSignIn then saves it together
        // with the status below, so the screen reads stored data rather than signing in itself.
        Backend.Account account = Backend.newAccount(api, "123456");
        AccountStatus status = new AccountStatus();
        status.setStatus("2");
        status.setSubStartTimestamp("2026-01-01 00:00:00");
        status.setSubEndTimestamp("2027-01-01 00:00:00");
        Backend.storeSignIn(account, status);

        AccountInformation information = Robolectric.buildActivity(AccountInformation.class).setup().get();
        assertEquals(account.maskingId, ((TextView) information.findViewById(R.id.tvMaskingID)).getText().toString());
        // The expected end time goes through the same formatter the screen uses, so the check
        // holds whatever time zone the test runs in.
        assertEquals(TimeStampFormatter.getInstance().utcToLocalDateTime("2027-01-01 00:00:00"), ((TextView) information.findViewById(R.id.tvEndTime)).getText().toString());

        // menuItem builds a proxy whose only meaningful answer is getItemId, returning 11 here.
        information.onOptionsItemSelected(LicenceSignUpTest.menuItem(11));
        // Robolectric records the started intent without opening the screen, so the test builds
        // TransactionHistory itself from that intent on the next lines.
        Intent next = shadowOf(information).getNextStartedActivity();
        assertEquals(TransactionHistory.class.getName(), next.getComponent().getClassName());
        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class, next).setup().get();

        String expected = history.getString(R.string.transaction_not_found);
        // 600 rounds of 100 ms bound the wait at about a minute; each round idles the main looper
        // so results posted from background threads run before the latest dialog is checked.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog without a message, or with another message, keeps the loop going instead of
            // failing at once.
            if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                    && expected.equals(shadowOf(dialog).getMessage().toString())) {
                return;
            }
            Thread.sleep(100);
        }
        // Reached only when a minute passes without the expected dialog.
        throw new AssertionError("no transaction answer");
    }
}
