/*
 * Screen where the user enters a verification code for a phone number while a countdown runs.
 * onCreate reads the number and action from the arguments. Each onStart builds the views, restarts
 * a one-second Timer whose CountdownTask ticks reach CountdownHandler, and registers CodeReceiver
 * for auto-fill broadcasts until onStop. verifyCode checks the typed code against the expected one
 * and starts CodeVerifyThread, whose result runnables read and write this fragment's fields.
 * onPause stores the running, verified and time-left state, chosen from the timedOut and verified
 * flags.
 */
package com.rensario.encchat.contact2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.activities.VerificationActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.VerifyCode;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.main.MainFragment;
import com.devspark.appmsg.AppMsg;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.util.Timer;

/**
 * Profile verification dialog display.
 *
 */
public class VerificationPhoneFragment extends MainFragment  {
  
  public static final String VERIFICATION_PHONE_CLASS_NAME =
      "com.rensario.encchat.app.VerificationPhone";
  
  public static final int STATE_PROFILE_VERIFY = 2;
  public static final int STATE_SYNC_CONTACTS = 1;
  public Context appContext;
  public EditText mobileNumberInput;
  public TextView timeCounterView;
  public Timer timer;
  public String action;
  public TextView mobileNumberLabel;
  public int serverTimeout;
  public SherlockFragmentActivity hostActivity;
  public ViewGroup rootView;
  public AppPreferences settings;
  public boolean timedOut = false;
  public boolean verified = false;
  /**
   * Dialog for successful sync contact status.
   */
  AppMsg syncDialog;
  /**
   * Created with no looper, so it uses the looper of the thread that builds the fragment;
   * countdown messages from the Timer thread and code runnables from CodeReceiver both run there.
   */
  @SuppressLint("HandlerLeak")
  public Handler timerHandler = new CountdownHandler(VerificationPhoneFragment.this);
  
  BroadcastReceiver smsReceiver = new CodeReceiver(this);
  /**
   * Set once a broadcast code has been filled in; after that the Done item no longer starts
   * verification.
   */
  boolean codeReceived = false;
  /**
   * Count in seconds, decremented on the Timer thread; initViews replaces it with the stored time
   * left when that is non-zero.
   */
  int secondsRemaining = 60;
  /**
   * Notice showing the countdown.
   */
  AppMsg errorDialog;
  public static final int STATE_SEND_PENDING = 1;
  public static final int STATE_SEND_FAILED = 2;
  public String phoneNumber = "";
  /**
   * Stops a second verification from starting: verifyCode sets it before starting
   * CodeVerifyThread, and the error dialogs clear it.
   */
  boolean verifying = false;
  public static ProgressDialog progressDialog;
  public static boolean resumed = false;
  public MenuItem doneItem;
  LoadingScreen progressView;

  /**
   * Register the code receiver.
   */
  private void registerAutoFillReceiver() {
    AppLogger.logInfo("VerificationCodeFragment", 
        "registertAutoFillReceiver");

    // The receiver is unregistered in onStop, and initViews runs from each onStart, so
    // registration is renewed on every start.
    LocalBroadcastHelper.getInstance()
        .registerReceiver(
          getSherlockActivity(),
          smsReceiver, 
          VerifyCode.AUTOFILL_ACTION,
          null);

  }
  
  /**
   * Dispatches the Done and back menu actions; any other string does nothing.
   */
  public void handleAction(String action) {

    if (action.equals("Action.ACTION_VERIFICATION_NEXT")) {

      if(!codeReceived) {
        verifyCode();
      }
      
    } else if (action.equals("Action.ACTION_REQUEST_TO_BACK")) {

      // A SUCCESS of false makes CountdownHandler set timedOut if the fragment still has its
      // activity when the message is handled, so onPause stores the timed-out state.
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putBoolean("SUCCESS", false);
      message.setData(bundle);
      timerHandler.sendMessage(message);

      // The timer is cancelled before the activity is finished and the verification screen
      // reopened, so no further ticks are scheduled.
      if(timer != null) {
        timer.cancel();
        timer.purge();
      }

      getActivity().finish();

      Intent intent = new Intent(getActivity(), VerificationActivity.class);
      intent.putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
      OfflineManager.setLongDelay();
      startActivity(intent);

    }

  }

  /**
   * Initialise views.
   */
  public void initViews() {

    mobileNumberInput = (EditText) rootView.findViewById(R.id.editText_MobileNumber);
    mobileNumberLabel = (TextView) rootView.findViewById(R.id.textView_MobileNumber);

    // phoneNumber had its plus removed in onCreate, so it is added back here: "4912" is shown as
    // the label text, a space and "+4912".
    if (phoneNumber.length() > 0) {
      mobileNumberLabel.setText(getResources().getString(R.string.ok_text_mobile_number) + " " + "+" + phoneNumber);
    } else {
      mobileNumberLabel.setText(getResources().getString(R.string.code_no));
    }


    mobileNumberInput.requestFocus();
    hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
        mobileNumberInput, InputMethodManager.SHOW_FORCED);
    timeCounterView = (TextView) rootView.findViewById(R.id.txt_timecounter);

    // A stored time left of 0 keeps the current count, which is 60 on first use or whatever
    // remains from an earlier start.
    this.serverTimeout = settings.getTimeLeft();
    if (this.serverTimeout != 0) {
      this.secondsRemaining = this.serverTimeout;
    }

    startCountdown();

    registerAutoFillReceiver();

  }

  /**
   * Start timer to countdown for code to be entered.
   */
  public void startCountdown() {

    // Cancel existing timer when starting another timer
    if(this.timer != null) {
      // Cancelling the previous timer keeps each restart from adding a second ticking task.
      this.timer.cancel();
    }

    try {

      this.timer = new Timer ();
      this.timer.purge();
      // The first tick runs at once and then every 1000 ms, so the first value displayed is one
      // below secondsRemaining.
      this.timer.schedule(
          new CountdownTask(this),
          0, 1000);

    } catch (Exception e) {}
    

  }

  @SuppressLint("InlinedApi")
  public void verifyCode() {

    // An input of " 1234 " is trimmed to "1234" and compared, ignoring case, with the expected
    // code from app.getDigit.
    String tempcode = mobileNumberInput.getText().toString().trim();
    String expectedCode = app.getDigit();
    // An empty input does nothing and shows no dialog.
    if(tempcode.length() > 0){

      // This branch is also taken while a check is already running, so a second press shows the
      // wrong-code dialog instead of starting another thread.
      if(expectedCode == null || !tempcode.equalsIgnoreCase(expectedCode) || verifying) {

        if (hostActivity != null) {

          try {

            StatusDialogBuilder builder = new StatusDialogBuilder (hostActivity);
            builder.setTitle(hostActivity.getResources().getString(R.string.dialog_errormsg));
            builder.setMessage(R.string.verify_code_error_msg).setPositiveButton(
                R.string.dialog_ok, new ClearNumberOkListener(this));
            builder.show();

          } catch (Exception e) {
            AppLogger.logError("VerificationCode", "Activity not run");
          }

        }
        
      } else {

        // Prevent multiple instances
        verifying = true;
        progressView.enableCancel();
        progressView.disableCancelOnTouchOutside();
        progressView.showDialog();
        progressView.setCancelable(false);

        AppUtils.logDebug(VERIFICATION_PHONE_CLASS_NAME, "GET MSISDN: " + app.getMsisdn());

        final String code = tempcode; 
        Thread thrdVerify = new CodeVerifyThread(this, code);
        thrdVerify.start();

      }

    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    View view = getView();
    // The back key on the fragment's root view goes to BackKeyListener, which closes and reopens
    // the verification screen.
    view.setOnKeyListener(new BackKeyListener(this));

  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    appContext = getSherlockActivity().getApplicationContext ();
    hostActivity = getSherlockActivity();
    settings = AppPreferences.initInstance(appContext);
    timedOut = false;
    verified = false;

    if (getArguments() != null) {

      // Stored without any plus sign; the action decides which result runnable CodeVerifyThread
      // posts.
      phoneNumber = getArguments().getString(
          "PhoneNumber").replace("+", "");
      action = getArguments().getString("Action");

    }
    
    setHasOptionsMenu(true);
    getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.ok_text_verification));
    getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    progressView = new LoadingScreen(hostActivity);
    
  }
  
  @Override
  public void onCreateOptionsMenu(
      Menu menu, MenuInflater inflater) {

    // Item id 1 is the id that onOptionsItemSelected maps to the Done action.
    doneItem = menu.add(
        0, 1, 1, 
        activity.getResources().getString(R.string.ok_button_done));
    doneItem
        .setShowAsAction(6);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    rootView = 
        (ViewGroup) inflater.inflate(R.layout.layout_verification_code, null);
    return rootView;
    
  }
  
  @Override
  public void onDestroy() {
    // resumed is static, so it is shared by every instance of this fragment.
    resumed = false;
    AppLogger.logInfo(VERIFICATION_PHONE_CLASS_NAME,"onDestroy");
    if(timer != null) {
      timer.cancel();
      timer.purge();
    }
    super.onDestroy();
    // Runs after super.onDestroy, so the verified flag stored by onPause is cleared whenever the
    // fragment is destroyed.
    app.setVerified(false);
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
  }
  
  @Override
  public boolean onOptionsItemSelected(
      MenuItem item) {

    boolean success = true;
    // Done and the home button are consumed here and return true; other items go to the
    // superclass.
    switch (item.getItemId()) {
      
      case 1:
      {
        handleAction(
            "Action.ACTION_VERIFICATION_NEXT");
        break;
      }
      
      case android.R.id.home:
      {
        handleAction(
            "Action.ACTION_REQUEST_TO_BACK");
        break;
      }
      
      default:
        success = super.onOptionsItemSelected(item);
    }

    return success;

  }
  
  @SuppressLint("InlinedApi")
  @Override
  public void onPause() {
    
    super.onPause();

    // timedOut takes precedence over verified. A timed-out session stores running false, verified
    // false and no time left. A verified one stores running false and verified true, and an
    // unfinished one stores running true and verified true.
    if(timedOut) {
      app.setRunning(false);
      app.setVerified(false);
      app.setTimeLeft(0);
    } else {
      if (verified) {
        app.setRunning(false);
        app.setVerified(true);
      } else {
        app.setRunning(true);
        app.setVerified(true);
      }
    }
    
  }
  
  @Override
  public void onResume() {
    resumed = true;
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    
    super.onSaveInstanceState(outState);
    // Saved under the same key that onCreate reads from the arguments.
    outState.putString("PhoneNumber", phoneNumber);
    
  }
  
  @Override
  public void onStart() {
    super.onStart();
    initViews ();
  }

  @Override
  public void onStop() {
    // Undoes the registration made in initViews, so no code arrives while the fragment is stopped.
    LocalBroadcastHelper.getInstance().unregisterReceiver(
        getSherlockActivity(), smsReceiver);
    super.onStop();
  }
  
  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

}
