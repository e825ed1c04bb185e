/*
 * Handles the profile submit tap. It checks the network, then a name of at least four characters,
 * and otherwise shows an alert. It saves the name, shows a loading screen and fills a query-string
 * template with URL-encoded values. The finished query goes to a RegistrationTask on a new thread.
 * All results, including a failed encode, reach ProfileActivity's handler, which closes the
 * loading screen.
 */
package com.rensario.encchat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ContactSyncHelper;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.net.URLEncoder;

class ProfileSubmitListener implements View.OnClickListener {

	final ProfileActivity activity;

	ProfileSubmitListener(ProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (ChatService.isNetworkConnected(activity) == true) {
			String name = activity.nameEditText.getText().toString();
			// The name must be longer than three characters: "Anna" passes, while "Ann" shows the
			// short-name alert and nothing is saved or sent.
			if (name.length() > 3) {
				AppSettings.saveJid(name);
				// Shown before the request starts. RegistrationHandler dismisses it on both the
				// success and the failure path.
				activity.progressDialog = new LoadingScreen(activity);
				activity.progressDialog.showDialog();
				TelephonyManager mngr = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				String msisdn = new ContactSyncHelper(activity).getMsisdnWithoutPlus();
				AppLogger.logInfo("ProfileActivity", "COUNTRY_CODE==>"
						+ activity.session.getCountryCodeText());
				String apiUrl = "MSISDN=[MSISDN]&PLATFORM=ANDROID&DEVICE_ID=[DEVICE_ID]&HANDSET_MODEL=[MODEL]&DISPLAY_NAME=[DISPLAY_NAME]&APP_VERSION=[APP_VERSION]&JPASSWORD=[JPASSWORD]&COUNTRY_CODE=[COUNTRY_CODE]&OS_VERSION=[OS_VERSION]";
				// If any value is missing (a device without a device id) or its encode throws, the
				// registration is reported as failed and nothing is sent.
				try {
					// Each placeholder appears once, so each replace fills exactly one field.
					// URLEncoder turns a space into '+' and '&' into "%26", so a name like "Jo &
					// Li" cannot break the query apart.
					apiUrl = apiUrl.replace("[MSISDN]",
							URLEncoder.encode(msisdn, "UTF-8"));
					apiUrl = apiUrl.replace("[DEVICE_ID]",
							URLEncoder.encode(mngr.getDeviceId(), "UTF-8"));
					apiUrl = apiUrl.replace("[MODEL]",
							URLEncoder.encode(AppUtils.getDeviceName(), "UTF-8"));
					apiUrl = apiUrl.replace("[DISPLAY_NAME]",
							URLEncoder.encode(name, "UTF-8"));
					apiUrl = apiUrl.replace(
							"[APP_VERSION]",
							URLEncoder.encode(
									AppConfig.getAppVersionName(activity),
									"UTF-8"));
					apiUrl = apiUrl.replace("[JPASSWORD]",
							URLEncoder.encode(activity.session.getSessionPassword(), "UTF-8"));
					apiUrl = apiUrl.replace("[COUNTRY_CODE]",
							URLEncoder.encode(activity.session.getCountryCodeText(), "UTF-8"));
					apiUrl = apiUrl.replace("[OS_VERSION]",
						URLEncoder.encode(ProfileActivity.getOsVersion(), "UTF-8"));				
				} catch (Exception e) {
					AppLogger.logError("ProfileActivity", "doClick:e" + e);
					// An empty message carries no SUCCESS key, so the handler reads false and
					// shows the failure dialog.
					activity.handler.sendEmptyMessage(0);
					return;
				}
				AppUtils.logDebug(activity.TAG, "API_URL : " + AppConfig.REGISTER_URL);
				RegistrationTask task = new RegistrationTask(activity,
						apiUrl);
				// The request runs off the main thread because Android does not allow network
				// calls on it.
				Thread thread = new Thread(task);
				thread.start();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						activity);
				alert.setMessage(R.string.enter_mini_char).setTitle(
						KryptoApplication.getInstance().getResources()
								.getString(R.string.titledialog_alert));
				alert.setPositiveButton( KryptoApplication.getInstance().getResources()
						.getString(R.string.dialog_ok),
						new ShortNameDialogListener(this));
				alert.create().show();
			}

		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					activity);
			alert.setMessage(R.string.no_connection_message).setTitle(
					 KryptoApplication.getInstance().getResources()
							.getString(R.string.titledialog_alert));
			alert.setPositiveButton(KryptoApplication.getInstance().getResources()
					.getString(R.string.dialog_ok),
					new NoConnectionDialogListener(this));
			alert.create().show();
		}
	}
}
