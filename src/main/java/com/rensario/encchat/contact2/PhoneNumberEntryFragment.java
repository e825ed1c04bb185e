/*
 * Phone-number entry screen of the verification flow. The user picks a country from a spinner and
 * types a number, and the Next menu item runs verifyPhoneNumber. That method prefixes the dialing
 * code and starts VerificationThread to look the number up. Depending on the lookup, either the
 * number-used dialog prepared in onCreate is shown or submitVerification runs. submitVerification
 * stores a random code and the dialing code in the app and sends the code by SMS to the number
 * itself. SmsSentReceiver then switches the hosting VerificationActivity to the code screen.
 */
package com.rensario.encchat.contact2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ActivityTracker;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;
import com.devspark.appmsg.AppMsg;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.util.ArrayList;

public class PhoneNumberEntryFragment extends MainFragment{

	private static final String VERIFICATION_TAG = "com.rensario.encchat.app.VerificationCode";
	private static final String SMS_SENT_ACTION = "SMS_SENT";

	
	private Spinner countrySpinner; 
	private EditText phoneNumberField; 
	/**
	 * Shows "+" and the dialing code; verifyPhoneNumber and submitVerification read its text back,
	 * so it feeds the number that gets texted.
	 */
	TextView countryCodeView;
	/**
	 * Backs the spinner adapter; CountrySelectListener indexes it by spinner position.
	 */
	ArrayList<String> countryNames;


    private String selectedCountry;
	
	/**
	 * Set in onCreate; the listeners and SmsSentReceiver cast it to VerificationActivity, so this
	 * fragment must be hosted by one.
	 */
	com.actionbarsherlock.app.SherlockFragmentActivity host;
	private com.actionbarsherlock.view.MenuItem nextMenuItem;
	private ViewGroup rootView;
	 private static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED";

	
	private static final int NEXT_MENU_ID = 1;
	
	/**
	 * Filled by showNumberUsedDialog in onCreate; ShowDialogRunnable turns it into alertDialog the
	 * first time the dialog is needed.
	 */
	StatusDialogBuilder dialogBuilder;
	 /**
	  * Drawn once per fragment instance, so repeated submits from the same screen send the same
	  * code.
	  */
	 private final int verificationCode = AppUtils.randomCode();
	 /**
	  * Null until ShowDialogRunnable first shows the number-used dialog; that same dialog is
	  * reused afterwards.
	  */
	 AlertDialog alertDialog;
	 /**
	  * Shared with VerificationThread, which reads it off the UI thread; submitVerification adds a
	  * leading "+" in place.
	  */
	 StringBuilder phoneNumber = new StringBuilder("");
	    private boolean isFirstRun = true;
	    public static final String PHONE_PREFIX = "+";

	    // Sends the code to the number itself; SMS_SENT then brings up the code screen
	    private void sendVerificationSms(String number, String message)
	    {
	      SmsManager smsManager = SmsManager.getDefault();
	      // Both PendingIntents use request code 0 and flags 0; SMS_SENT goes to SmsSentReceiver,
	      // which opens the code screen whatever the send result.
	      PendingIntent sentIntent = PendingIntent.getBroadcast(this.getSherlockActivity(), 0, new Intent("SMS_SENT"), 0);
	      PendingIntent deliveredIntent = PendingIntent.getBroadcast(this.getSherlockActivity(), 0, new Intent("SMS_DELIVERED"), 0);
	      smsManager.sendTextMessage(number, null, message, sentIntent, deliveredIntent);
	    }

	    /**
	     * Reached from the Up/home item: the positive button only dismisses the prompt, and the
	     * negative one leaves for MainActivity.
	     */
	    private void showVerificationPrompt()
	    {
	      // Nothing is shown unless Validator.isActivityAlive accepts the activity.
	      if (Validator.isActivityAlive(activity))
	      {
	    	  StatusDialogBuilder promptBuilder = new StatusDialogBuilder(100, getSherlockActivity());
	    	  promptBuilder.setMessage(R.string.verification_phone_content).setPositiveButton(R.string.ok_btn_sync_now, new CancelDialogListener(this));
	    	  promptBuilder.setNegativeButton(R.string.ok_btn_no_thanks, new ExitToMainListener(this));
	    	  promptBuilder.show();
	      }
	    }

	    /**
	     * The field initializer runs before onCreate, so the receiver already exists when onCreate
	     * registers it.
	     */
	    private BroadcastReceiver smsReceiver = new SmsSentReceiver(this);

	    /**
	     * Called on the UI thread, through ResetNumberListener, after the lookup or the reset
	     * button.
	     */
	    final void submitVerification()
	    {
	      String codeText = Integer.toString(verificationCode);
	      
	      
	      // The app gets the same digit string that is substituted into the SMS.
	      app.setDigit(Integer.toString(verificationCode));
	      
	      // Only the dialing-code label, such as "+44", is stored as msisdn.
	      app.setMsisdn(countryCodeView.getText().toString());
	      

	      // String.replace swaps every [CODE] placeholder in the verify_sms template, not just the
	      // first.
	      String smsText = getString(R.string.verify_sms).replace("[CODE]", codeText);
	      // The "+" is inserted into phoneNumber itself, so later reads keep it.
	      if (!phoneNumber.toString().startsWith("+")){
	    	  phoneNumber.insert(0, "+");
	      }
	      sendVerificationSms(phoneNumber.toString(), smsText);
	    }

	    /**
	     * Only prepares dialogBuilder with the message and two buttons; ShowDialogRunnable shows
	     * it later. If the activity is not alive, dialogBuilder stays null.
	     */
	    private void showNumberUsedDialog() {
	      if (Validator.isActivityAlive(activity))
	      {
	    	  dialogBuilder = new StatusDialogBuilder(100, getSherlockActivity());
	    	  dialogBuilder.setMessage(getResources().getString(R.string.number_used));
	    	  // Reset keeps the number and goes on to the code SMS; the other button restarts
	    	  // verification so a new number can be entered.
	    	  dialogBuilder.setNegativeButton(getResources().getString(R.string.btn_resetnumber), new ResetNumberListener(this));
	    	  dialogBuilder.setPositiveButton(getResources().getString(R.string.btn_usednewnumber), new UseNewNumberListener(this));
	      }
	    }

	    /**
	     * Needs rootView inflated first, which is why onCreateView calls it after inflating.
	     */
	    private void initViews() {
	      countrySpinner = ((Spinner)rootView.findViewById(R.id.spinner_country_phone_code));
	      phoneNumberField = ((EditText)rootView.findViewById(R.id.editText_PhoneNumber));
	      countryCodeView = ((TextView)rootView.findViewById(R.id.textview_country_code));
	      countryNames = ActivityTracker.getCountryNames();
	      ArrayAdapter<String> countrySpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_country_textview, countryNames);
	      countrySpinner.setAdapter(countrySpinnerAdapter);
	      // The default position comes from ActivityTracker; the label and the app country are
	      // then filled for it directly.
	      countrySpinner.setSelection(ActivityTracker.getDefaultCountryPosition(activity, countryNames));
	      selectedCountry = countrySpinner.getSelectedItem().toString();
	      countryCodeView.setText(new StringBuilder("+").append(ActivityTracker.getCountryDialingCode(selectedCountry)));
	      setCountryCode(selectedCountry);
	      // Attached last, once the label and the app country already match the default selection.
	      countrySpinner.setOnItemSelectedListener(countrySelectedListener);
	    }

	    /**
	     * The field initializer runs before onCreateView, so the listener is ready when initViews
	     * attaches it.
	     */
	    public AdapterView.OnItemSelectedListener countrySelectedListener = new CountrySelectListener(this);

	  
	    
	    /**
	     * Stores the looked-up dialing code, not the country name.
	     */
	    public void setCountryCode(String countryName) {
	      String countryCode = ActivityTracker.getCountryDialingCode(countryName);
	      app.setSCountry(countryCode);
	    }


	    /**
	     * Returns the number as built so far; the leading "+" is present only after
	     * submitVerification has run.
	     */
	    public String getPhoneNumber()
	    {
	      return phoneNumber.toString();
	    }

	    /**
	     * Only the "next" action string is acted on; any other string is ignored.
	     */
	    public void handleAction(String action) {
	      if (action.equals("Action.ACTION_VERIFICATION_NEXT"))
	        verifyPhoneNumber();
	    }



	    public void verifyPhoneNumber() {
	      AppMsg notice = null;
	      // More than six characters counts as valid: seven digits pass, while six show
	      // Invalid_Phone_Number.
	      if (phoneNumberField.getText().length() > 6)
	      {
	        notice = AppMsg.makeText(getSherlockActivity(), KryptoApplication.getInstance().getResources().getString(R.string.Processing), AppMsg.STYLE_ALERT);
	        notice.setParent(R.layout.layout_verification_phone);
	        notice.show();
	        // A new builder replaces the old one, so any "+" added by an earlier submit is
	        // dropped.
	        phoneNumber = new StringBuilder(phoneNumberField.getText().toString());
	        AppLogger.logInfo(VERIFICATION_TAG, "MSIDN: " + phoneNumber.toString());
	        new Bundle().putString("PhoneNumber", phoneNumber.toString());
	        // The dialing code is prepended without its "+": label "+44" and typed "7700900123"
	        // give "447700900123".
	        phoneNumber.insert(0, countryCodeView.getText().toString().replace("+", ""));
	        // phoneNumber must be complete before start(), because the thread reads it to do the
	        // lookup.
	        new VerificationThread(this).start();
	      }
	      else
	      {
	        notice = AppMsg.makeText(getSherlockActivity(), KryptoApplication.getInstance().getResources().getString(R.string.Invalid_Phone_Number), AppMsg.STYLE_ALERT);
	        notice.setParent(R.layout.layout_verification_phone);
	        notice.show();
	      }
	    }

	    public void onActivityCreated(Bundle savedInstaceState) {
	      super.onActivityCreated(savedInstaceState);
	      // Restores the number saved under "PhoneNumber" by onSaveInstanceState.
	      if (savedInstaceState != null)
	        phoneNumber = new StringBuilder(savedInstaceState.getString("PhoneNumber"));
	    }

	    /**
	     * Registers the SMS_SENT receiver that onDestroy unregisters; keep the two paired. The
	     * number-used dialog is built here, so it exists before the lookup thread needs it.
	     */
	    public void onCreate(Bundle savedInstanceState)
	    {
	      super.onCreate(savedInstanceState);
	      host = getSherlockActivity();
	      getSherlockActivity().registerReceiver(smsReceiver, new IntentFilter("SMS_SENT"));
	      setHasOptionsMenu(true);
	      getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
	      getSherlockActivity().getSupportActionBar().setTitle(R.string.ok_text_sync_contact);
	      getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	      getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
	      TelephonyManager manager = (TelephonyManager)this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

	 
	      app.setVerified(true);

	      // The keyboard opens when the window gets focus.
	      host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	      showNumberUsedDialog();
	      if (app.isRunning())
	        app.setRunning(false);
	    }

	    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	    {
	      // NEXT_MENU_ID is the case handled in onOptionsItemSelected.
	      nextMenuItem = menu.add(0, NEXT_MENU_ID, 1, getResources().getString(R.string.menu_item_next));
	      nextMenuItem.setShowAsAction(6);
	      super.onCreateOptionsMenu(menu, inflater);
	    }

	    @SuppressLint("InflateParams")
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {
	      // Inflated with no parent, as the suppressed lint warning notes; initViews relies on
	      // rootView being assigned here.
	      rootView = ((ViewGroup)inflater.inflate(R.layout.layout_verification_phone, null));
	      initViews();
	      return rootView;
	    }

	    public void onDestroyView()
	    {
	      super.onDestroyView();
	    }

	    public void onDestroy()
	    {
	      super.onDestroy();
	      // Unregisters from the same activity onCreate registered with, so the fragment must
	      // still be attached here.
	      if (smsReceiver != null)
	        getSherlockActivity().unregisterReceiver(smsReceiver);
	    }

	    /**
	     * NEXT_MENU_ID falls out of the switch into the "next" action; unknown ids go to the superclass.
	     */
	    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	    {
	      switch (item.getItemId())
	      {
	      default:
	        return super.onOptionsItemSelected(item);
	      // Up/home shows the verification prompt instead of navigating.
	      case android.R.id.home:
	        showVerificationPrompt();
	        return true;
	      case NEXT_MENU_ID:
	      }
	      handleAction("Action.ACTION_VERIFICATION_NEXT");
	      return true;
	    }

	    public void onSaveInstanceState(Bundle outState)
	    {
	      super.onSaveInstanceState(outState);
	      // Saves the number as built so far, which holds the dialing-code digits once
	      // verifyPhoneNumber has run.
	      outState.putString("PhoneNumber", phoneNumber.toString());
	      // The fragment arguments are merged into the same bundle; with no arguments, the empty
	      // bundle adds nothing.
	      outState.putAll(getArguments() != null ? getArguments() : new Bundle());
	    }

	}
