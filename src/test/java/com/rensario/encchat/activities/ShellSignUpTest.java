/*
 * Drives UserSignUpActivity under ShellTestApplication by filling its name and passcode fields and
 * selecting menu item 1, then reads the dialog that appears. A five-character passcode must bring
 * an AlertDialog with the passcode_at_least_6_character message, and a matching six-character one
 * must bring a dialog that is not an AlertDialog. The second test recreates the activity and
 * checks the confirm field keeps its text.
 */
package com.rensario.encchat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.ShellTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sign-up with a passcode and a name: a passcode under 6 characters is refused with its message;
 * a confirmed one leads to the sign-up confirmation dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellSignUpTest {

    @Test
    public void shortPasscodeIsRefusedAndConfirmedOneGoesOn() {
        UserSignUpActivity screen = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtSetName)).setText("Ann");
        ((EditText) screen.findViewById(R.id.edtSetPassword)).setText("12345");
        ((EditText) screen.findViewById(R.id.edtConfirmPassword)).setText("12345");

        // A RoboMenuItem with id 1 wrapped in MenuItemWrapper is passed as the submit action.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));
        // Idling the main looper lets the dialog shown by the submit appear before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.passcode_at_least_6_character), shadowOf(refusal).getMessage().toString());
        // The refusal is dismissed before the second attempt with "123456".
        refusal.dismiss();

        ((EditText) screen.findViewById(R.id.edtSetPassword)).setText("123456");
        ((EditText) screen.findViewById(R.id.edtConfirmPassword)).setText("123456");
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));
        ShadowLooper.idleMainLooper();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // Excluding AlertDialog tells the confirmation apart from a refusal like the first one.
        assertFalse(confirmation instanceof AlertDialog);
        assertTrue(confirmation.isShowing());
    }

    @Test
    public void passcodeIsRestoredOnRotation() {
        ActivityController<UserSignUpActivity> controller = Robolectric.buildActivity(UserSignUpActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.edtSetPassword)).setText("123456");
        ((EditText) controller.get().findViewById(R.id.edtConfirmPassword)).setText("123456");

        // recreate() saves instance state, builds a new activity and restores it, so the field's
        // text has to survive that round trip.
        UserSignUpActivity screen = controller.recreate().get();
        assertEquals("123456", ((EditText) screen.findViewById(R.id.edtConfirmPassword)).getText().toString());
    }
}
