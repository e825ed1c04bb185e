/*
 * Entry screen offering sign-up or login. onCreate forwards an already activated user, unless they
 * are returning from login, to profile setup when the phone is verified or to phone verification
 * otherwise; it then deletes the app's folder on external storage. Sign-up resets the state left
 * by a finished setup. It then either opens phone verification directly, when activation already
 * succeeded, or starts a free-trial registration through CelcomProfileHelper, whose
 * ProfileListener callbacks post runnables to the UI thread and open verification on success.
 * onWindowFocusChanged sizes the header image to the drawable's aspect ratio once its height is
 * known.
 */
package com.rensario.encchat.celcom;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensario.encchat.activities.UserLoginActivity;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.ui.screen.LoadingScreen;

import app.settings.SettingsCache;
import enc.dallas.krypto.activation.ActivationUtility;

import java.io.File;

public class CelcomSignUpActivity extends BaseActivity implements View.OnClickListener,
        ProfileListener {

    private LinearLayout loginLayout;

    private Button signUpButton;

    private CelcomProfileHelper registrationTask;

    LoadingScreen loadingDialog;

    private ImageView graphicView;

    private AppPreferences appSettings;

    /**
     * Boolean intent extra. When true, onCreate skips the automatic redirect for activated users.
     */
    public static String BACK_FROM_LOGIN_EXTRA = "BACK_FROM_LOGIN_PAGE";



    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * non-empty directory. The boolean results are not checked, so individual failures pass
     * silently.
     */
    private void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }

    private boolean isBackFromLogin() {
        Intent intent = getIntent();
        // A missing intent or a missing extra both count as false.
        return intent != null
                && intent.getBooleanExtra(BACK_FROM_LOGIN_EXTRA, false);
    }

    private void startSignUp() {
        // markOnline, clearCachedSetup and setLoginSignup(false) run on every sign-up tap, before
        // any branch is taken.
        ActivationUtility.markOnline();

        clearCachedSetup();
        AppPreferences.initInstance(this).setLoginSignup(false);

        // Users who are already activated skip registration and go straight to phone verification.
        if (!AppPreferences.initInstance(this).isActivatedSuccessfully()) {

            boolean hasConnection = Validator.isNetworkConnected(this);

            // When checkSimState returns true, registration requires a network and otherwise shows
            // a toast. When it returns false, registration starts without any connection check.
            if (CelcomProfileHelper.checkSimState(this)) {

                if (hasConnection) {
                    startRegistration();

                } else {
                    Validator.showToast(this, R.string.no_connection);
                }
            } else {
                startRegistration();

            }
        } else {

            openVerification();
        }
    }



    private void clearCachedSetup() {
        boolean setupComplete = isSetupComplete();

        // Only a completed previous setup (profile created and registration successful) triggers
        // AppUtils.resetApplicationState; a half-finished setup is kept.
        if (setupComplete) {
            AppUtils.resetApplicationState(this);
        }
    }

    private boolean isSetupComplete() {
        AppPreferences appSettings = AppPreferences.initInstance(this);
        SettingsPreference sessionManager = SettingsPreference.getInstance(this);

        boolean setupComplete = appSettings.isProfileCreated() && sessionManager.isRegisterSuccessful();

        return setupComplete;
    }

    private void openProfileSetup() {

        ActivityLauncher.start(this, CelcomSetupProfileActivity.class, null);

        finish();
    }




    private void startRegistration() {
        showLoading();
        // A new helper is created on each call with this activity as its listener; onDestroy
        // clears that listener.
        registrationTask = new CelcomProfileHelper(this);
        registrationTask.setListener(this);
        registrationTask.startFreeTrial(this);
    }

    private void openVerification() {
        ActivityLauncher.start(this, CelcomVerificationPhoneActivity.class, null);
    }

    private void openProfileSetupNewTask() {

        ActivityLauncher.start(this, CelcomSetupProfileActivity.class, null,
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void openLogin() {

        // Records that the login path was chosen; startSignUp sets the same flag to false.
        AppPreferences.initInstance(this).setLoginSignup(true);

        ActivityLauncher.start(this, UserLoginActivity.class, null);
    }

    private void showLoading() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingScreen(this);

            loadingDialog.enableCancel();
            loadingDialog.setCancelable(false);
        }

        loadingDialog.showDialog();
    }

    @Override
    public void initViews() {

        setContentView(R.layout.activity_celcom_sign_up);

        loginLayout = (LinearLayout) findViewById(R.id.llLogin);
        signUpButton = (Button) findViewById(R.id.btnSignUp);
    }

    @Override
    public void initContent() {

        loginLayout.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess() {
        // The progress runnable is posted to the UI thread, while openVerification is called
        // directly on whatever thread invoked onSuccess.
        runOnUiThread(new SignUpHideProgressRunnable(this));

        openVerification();
    }

    @Override
    protected void setupActionBar() {

    }

    @Override
    public void onFailure() {
        runOnUiThread(new SignUpFailedRunnable(this));
    }

    @Override
    public void onClick(View view) {

        // Views are matched by id, which relies on the login layout and the sign-up button having
        // distinct ids.
        if (view.getId() == loginLayout.getId()) {

            openLogin();

        } else if (view.getId() == signUpButton.getId()) {

            startSignUp();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettings = AppPreferences.initInstance(this);


        // The redirect is skipped when returning from login. Otherwise an activated user goes to
        // profile setup if SettingsCache reports the phone as verified, or to phone verification
        // if not. The verification path does not finish this screen, and the code below still runs
        // after either redirect.
        if (!isBackFromLogin() && appSettings.isActivatedSuccessfully()) {
            boolean setupComplete = SettingsCache.isPhoneVerified();

            if (setupComplete) {
                openProfileSetup();
            } else {
                openVerification();
            }
        }

        // delete the stored files
        try {
            // Any exception while locating or deleting the folder is swallowed, so start-up
            // continues.
            File dirPath = new File(android.os.Environment.getExternalStorageDirectory(), com.rensario.encchat.util.DataAccessUtil.ROOT_DIR);
            deleteRecursively(dirPath);

        } catch (Exception e) {
        }

        graphicView = (ImageView) findViewById(R.id.graphic);
    }

    @Override
    protected void onDestroy() {
        if (registrationTask != null) {
            registrationTask.clearListener();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        appSettings = AppPreferences.initInstance(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        if (graphicView != null) {
            // The height is read here because it is 0 until layout has run. The width keeps the
            // drawable's aspect ratio using integer math: a height of 600 with a 300 by 400
            // drawable gives 600 * 300 / 400 = 450. A height of 0 falls back to wrap_content.
            int height = graphicView.getHeight();

            if (height > 0) {
                Drawable d = getResources().getDrawable(R.drawable.start01);
                ViewGroup.LayoutParams param = graphicView.getLayoutParams();
                param.height = height;
                param.width = (height * d.getIntrinsicWidth()) / d.getIntrinsicHeight();

                graphicView.setLayoutParams(param);
            } else {
                graphicView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }


}
