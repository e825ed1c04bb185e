/*
 * Contact-us screen with buttons that open the vendor contact page in a browser or offer to call
 * one of three support numbers. Each call button passes a localized prompt and a phone-number
 * string resource to showCallDialog. The dialog hands the number to CallConfirmListener for its OK
 * button. The screen runs in secure-window mode and has an action-bar home button that closes it.
 */
package com.rensario.encchat.ui.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

public class AboutUsScreen extends com.actionbarsherlock.app.SherlockFragmentActivity {
	private Context context;
	private static final String CONTACT_URL = "http://www.chatvendor.example/contact.html";
	private static final String CONTACT_URL_ALT = "http://www.chatvendor.example/contact.html";
	public com.actionbarsherlock.view.MenuItem menuItem;

    /**
     * The dialog is built only while Validator.isActivityAlive reports this activity alive.
     * context must already be set by onCreate.
     */
    public void showCallDialog(String msg, final String phoneNumber){
    	if (Validator.isActivityAlive(this)) {
    		StatusDialogBuilder alertDialogBuilder = new StatusDialogBuilder(100, context);
			alertDialogBuilder.setMessage(msg);
			// The number travels to the confirm listener; this method places no call itself.
			alertDialogBuilder.setPositiveButton(R.string.ok, new CallConfirmListener(this, phoneNumber));
			alertDialogBuilder.setNegativeButton(R.string.menu_item_cancel, new AboutUsDismissListener(this));
			AlertDialog alertDialog = alertDialogBuilder.show();
			// The message view exists only after show() has inflated the dialog, so it is looked
			// up afterwards to center its text.
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
    	}

    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_contactus);
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.contactus);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = AboutUsScreen.this;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// The home item finishes the activity and is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The public signature taking a View matches what a layout onClick attribute needs to bind
	 * these handlers.
	 */
	public void uif_Writetous(View v) {
		// Browse to contact form on website
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,	Uri.parse(CONTACT_URL));
		startActivity(browserIntent);
	}

	/**
	 * The prompt and the dialed number come from separate string resources, so the shown text and
	 * the number can differ.
	 */
	public void uif_call1300(View v) {
		showCallDialog(getResources().getString(R.string.call1300_add), getResources().getString(R.string.makecall1300));
	}

	public void uif_call603(View v) {
		showCallDialog(getResources().getString(R.string.call603_add), getResources().getString(R.string.makecall603));
	}

	public void uif_call_1111(View v){
		showCallDialog(getResources().getString(R.string.call1111_add), getResources().getString(R.string.makecall1111));

	}

	public void uif_website(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(CONTACT_URL_ALT));
		startActivity(browserIntent);
	}

}
