/*
 * Hosts the phone verification flow in one container, switching between a phone-number entry
 * fragment and a verification code fragment, each found by tag. onResume picks the fragment from
 * the stored verified flag and adds it only if it is not already attached.
 * showVerificationFragment moves to the code fragment once the entry fragment reports a phone
 * number, passing the number and the Action intent extra as arguments. The phone number survives
 * recreation through saved instance state, and activity results go to one of the two fragments
 * based on a running flag in preferences.
 */
package com.rensario.encchat.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.VerificationPhoneFragment;
import com.rensario.encchat.contact2.PhoneNumberEntryFragment;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

public class VerificationActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {
    // Tag for the phone number inputting fragment
    public static final String PHONE_FRAGMENT_TAG = "VerificationPhone";
    private static final String ACTIVITY_NAME = "com.rensario.encchat.app.VerificationActivity";
    // Fragment tag for the verification code inputting fragment
    private static final String CODE_FRAGMENT_TAG = "VerificationCode";
    /**
     * Last number read from the entry fragment; saved and restored under the PhoneNumber key.
     */
    private String phoneNumber;
    private Context appContext;
    private String deviceType;
    private AppPreferences prefs;
    /**
     * Value of the Action extra from the launching intent, forwarded to a newly created code
     * fragment.
     */
    private String action;

    private void setupActionBar() {
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Shown from onCreate when the device type is TABLET; its close button uses
     * FinishOnClickListener.
     */
    private void showTabletNotSupported() {
        StatusDialogBuilder builder = new StatusDialogBuilder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.ok_divice_not_support);
        builder.setPositiveButton(R.string.dialog_close, new FinishOnClickListener(this));
        builder.show();
    }

    /**
     * Show phone number and verification code inputting fragment
     */
    public void showVerificationFragment() {
        // Each cast follows its tag: the CODE tag holds VerificationPhoneFragment and the PHONE
        // tag holds PhoneNumberEntryFragment.
        VerificationPhoneFragment phoneVerifyFrg = (VerificationPhoneFragment)
                getSupportFragmentManager().findFragmentByTag(CODE_FRAGMENT_TAG);
        PhoneNumberEntryFragment frg = (PhoneNumberEntryFragment)
                getSupportFragmentManager().findFragmentByTag(PHONE_FRAGMENT_TAG);

        // When no entry fragment exists, a new one is created and committed, and its phone number
        // is read straight from that new instance.
        if (frg == null) {
            frg = new PhoneNumberEntryFragment();
            FragmentManager fm = getSupportFragmentManager();

            phoneNumber = frg.getPhoneNumber();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.verification_container, frg, PHONE_FRAGMENT_TAG);
            ft.commit();
        } else {
            phoneNumber = frg.getPhoneNumber();
        }

        // A null number leaves the entry fragment showing. Otherwise the code fragment replaces
        // it; a tagged instance that already exists is reused with its earlier arguments
        // unchanged.
        if (phoneNumber != null) {
            if (phoneVerifyFrg == null) {
                phoneVerifyFrg = new VerificationPhoneFragment();
                // pass phoneNumber info to the fragment
                Bundle b = new Bundle();
                b.putString("PhoneNumber", phoneNumber);
                b.putString("Action", action);
                phoneVerifyFrg.setArguments(b);
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.verification_container, phoneVerifyFrg, CODE_FRAGMENT_TAG);
            // commitAllowingStateLoss lets this commit go through even after state has been saved,
            // in which case the change can be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VerificationPhoneFragment phoneVerifyFrg = (VerificationPhoneFragment) getSupportFragmentManager()
                .findFragmentByTag(CODE_FRAGMENT_TAG);
        PhoneNumberEntryFragment frg = (PhoneNumberEntryFragment) getSupportFragmentManager()
                .findFragmentByTag(PHONE_FRAGMENT_TAG);

        // isRunning true routes the result to the phone entry fragment and false to the code
        // fragment; the chosen fragment is called directly, so it must be attached.
        if (prefs.isRunning()) {
            frg.onActivityResult(requestCode, resultCode, data);
        } else {
            phoneVerifyFrg.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty body: the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.enableSecureWindow(VerificationActivity.this);
        appContext = this.getApplicationContext();
        prefs = AppPreferences.initInstance(this);

        Intent intent = getIntent();
        // Null when the intent has no Action extra; it is passed on unchanged.
        action = intent.getStringExtra("Action");

        /* set action bar */
        setupActionBar();

        setContentView(R.layout.activity_verification);

        deviceType = ContactProfileHelper.getDeviceType(appContext);

        // The layout is already set, so on a tablet the screen still loads and only the notice
        // dialog is added.
        if (deviceType.equals("TABLET")) {
            showTabletNotSupported();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is recognized but adds no behaviour before the super call.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the number written in onSaveInstanceState.
        phoneNumber = savedInstanceState.getString("PhoneNumber");
    }

    @Override
    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();

        FragmentManager fm = getSupportFragmentManager();
        // Pending commits run first so that the findFragmentByTag calls below also see fragments
        // committed but not yet applied.
        fm.executePendingTransactions();

        MainFragment fragment;
        String tagTag;

        // Users not yet verified get the phone-number entry fragment, and verified users get the
        // code fragment; an existing tagged instance is reused.
        if (!prefs.isVerified()) {
            fragment = (PhoneNumberEntryFragment) getSupportFragmentManager().findFragmentByTag(
                    PHONE_FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new PhoneNumberEntryFragment();
                tagTag = PHONE_FRAGMENT_TAG;
            } else {
                tagTag = PHONE_FRAGMENT_TAG;
            }
        } else {
            fragment = (VerificationPhoneFragment) getSupportFragmentManager().findFragmentByTag(
                    CODE_FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new VerificationPhoneFragment();
                tagTag = CODE_FRAGMENT_TAG;
            } else {
                tagTag = CODE_FRAGMENT_TAG;
            }
        }

        // Replacing only when not added avoids re-adding the same instance on every resume.
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.verification_container, fragment, tagTag);
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PhoneNumber", phoneNumber);
    }

}
