/*
 * Entry screen that sends the user either into sign-up or into login. onCreate applies the stored
 * language, defaulting to "en". It also deletes everything under AppConfig.SDCARD_PATH and keeps
 * the graphic view, which is sized once the window gains focus. The getting-started button checks
 * the network, then opens sign-up if activation already succeeded, or starts a free-trial
 * activation through ActivationCallbackAdapter behind a loading dialog. The package-private
 * onSignUpSuccess and onSignUpFailed set the result or hide the dialog and show a message. Both
 * sign-up and login are launched with REQUEST_CODE, and any result other than OK finishes this
 * screen.
 */
package enc.dallas.krypto.activation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.activities.UserLoginActivity;
import com.rensario.encchat.activities.UserSignUpActivity;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.locale.LocaleUpdater;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.io.File;
import java.util.Locale;

public class GettingStartedFragment extends com.actionbarsherlock.app.SherlockFragmentActivity {

    /**
     * Shared by the sign-up and login launches, so onActivityResult cannot tell them apart and
     * handles both the same way.
     */
    public static final int REQUEST_CODE = 23;

    private LocaleUpdater userSession;
    private AppPreferences settings;
    private ImageView graphicView;
    private String pendingText;
    private Locale locale = null;

    /**
     * Deletes depth-first, so children go before their directory; File.delete only removes empty
     * directories. Return values are ignored, so anything that fails to delete is left in place
     * without notice.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    private void showMessage(int message) {
        Validator.showInfoDialog(this, message);
    }

    LoadingScreen progressDialog;

    /**
     * The dialog is built once and reused on later calls, and it cannot be dismissed by the user.
     * Showing it is handed to FragmentCheckTask on the UI thread, so callers need not be on that
     * thread.
     */
    private void showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingScreen(this);
            progressDialog.disableCancelOnTouchOutside();
            progressDialog.setCancelable(false);
        }
        runOnUiThread(new FragmentCheckTask(this));
    }

    /**
     * Logs the error code together with the activation key, then hides the loading dialog before
     * showing the message, so the dialog does not cover it.
     */
    final void onSignUpFailed(int code) {
        Logger.getInstance().logInfo(GettingStartedFragment.class.getSimpleName(), "SIGNUP", "Sign up failed, error code: " + code,
                "MASKINGID", AppSettings.getActivationKey());
        hideLoadingDialog();
        showMessage(R.string.has_connection_message);
    }

    /**
     * Does nothing if showLoadingDialog was never called, because the dialog is only created
     * there.
     */
    final void hideLoadingDialog() {
        if (progressDialog != null) {
            runOnUiThread(new FragmentReleaseTask(this));
        }
    }

    /**
     * The dialog is shown before start2 so it is already up while the FREETRIAL activation runs.
     */
    private void startFreeTrial() {
        AppLogger.logInfo("PaymentScreenFragment", "uif_freeTrial");
        showLoadingDialog();
        ActivationCallbackAdapter activationCallbackAdapter = new ActivationCallbackAdapter(this, this, ActivationAction.FREETRIAL);
        activationCallbackAdapter.start2();
    }

    /**
     * RESULT_OK is set before the UI task is posted, so it is already in place for whatever
     * SignupSuccessTask does.
     */
    final void onSignUpSuccess() {
        setResult(Activity.RESULT_OK);
        runOnUiThread(new SignupSuccessTask(this));
    }

    final void openSignUp() {
        startActivityForResult(new Intent(this, UserSignUpActivity.class), REQUEST_CODE);
    }

    /**
     * An empty stored language code is replaced with "en" before apply, so the updater always has
     * a language to apply.
     */
    public void initLanguage() {
        if (settings.getLanguageCode().isEmpty()) {
            settings.setLang("en");
        }
        userSession.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-OK result for REQUEST_CODE finishes this screen. For example, backing out of
        // sign-up returns RESULT_CANCELED and closes it, while RESULT_OK leaves it open.
        if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_getting_started);
        super.onCreate(savedInstanceState);
        AppUtils.enableSecureWindow(this);
        userSession = new LocaleUpdater(this.getApplicationContext());
        settings = AppPreferences.initInstance(this.getApplicationContext());
        initLanguage();
        AppLogger.logInfo("GettingStartedFragment", "onCreate");
        // Any exception from the deletion is swallowed so onCreate still reaches the view lookup.
        try {
            deleteRecursive(new File(AppConfig.SDCARD_PATH));
        } catch (Exception ignored) {

        }
        graphicView = (ImageView) findViewById(R.id.graphic);
        AppLogger.logInfo("GettingStartedFragment", "onCreate - end");
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // By the time the window has focus, layout has normally run, so getHeight reflects the
        // measured size.
        if (graphicView != null) {
            final int height = graphicView.getHeight();

            if (height > 0) {
                final Drawable graphicDrawable = getResources().getDrawable(R.drawable.start01);
                final ViewGroup.LayoutParams layoutParams = graphicView.getLayoutParams();
                layoutParams.height = height;
                // The width keeps the start01 aspect ratio at the measured height. For example, a
                // height of 600 and a 400x800 drawable give 600*400/800 = 300.
                layoutParams.width = height * graphicDrawable.getIntrinsicWidth() / graphicDrawable.getIntrinsicHeight();
                graphicView.setLayoutParams(layoutParams);
            } else {
                // A zero height means the view has not been laid out yet, so it falls back to
                // filling its parent.
                graphicView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Without a network it only shows a message. Otherwise an unactivated install starts the free
     * trial and an activated one goes straight to sign-up.
     */
    public void uif_gettingStarted(View v) {
        if (!Validator.isNetworkConnected(getApplicationContext())) {
            showMessage(R.string.no_connection_message);
            return;
        }
        Logger.getInstance().logError(GettingStartedFragment.class.getSimpleName(), "SIGNUP", "Begin", "MASKINGID", AppSettings.getActivationKey());
        if (!AppPreferences.initInstance(getApplicationContext()).isActivatedSuccessfully()) {
            startFreeTrial();
        } else {
            openSignUp();
        }
    }

    /**
     * Unlike uif_gettingStarted, this does not check the network first.
     */
    public void uif_login(View v) {
        startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE);
    }
}
