/*
 * Builds and runs the settings screen: it inflates one layout, looks up its views, fills them from
 * several preference stores and dispatches every tap to another screen, a web page, a share dialog
 * or a preference change. onCreate creates the preference objects. onCreateView inflates the
 * layout, calls bindViews to fill the view fields and then attaches listeners, so the view fields
 * stay null until that call. onResume copies the stored preferences back into the checkboxes and
 * labels and registers a receiver that keeps the connection label current, and onPause unregisters
 * that receiver. Share targets are collected from the package manager, filtered, de-duplicated by
 * label and sorted before they are shown in a dialog.
 */
package com.rensario.encchat.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.encchat.util.AppLogger;
import com.rensario.enc.setting.language.LanguageScreen;
import com.rensario.enc.sip.LogSipActivity;
import com.rensario.encchat.activities.UserLoginActivity;
import com.rensario.encchat.adapters.PackageListAdapter;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.GCMIntentService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.celcom.AccountInformation;
import com.rensario.encchat.main.clearAllMedia.ManageStorage;
import com.rensario.encchat.model2.MediaTags;
import com.rensario.encchat.ui.emoji.AppDialog;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.ui.screen.BlockScreen;
import com.rensario.encchat.ui.screen.FeedbackScreen;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.PinBlockSettingsScreen;
import com.rensario.encchat.ui.screen.SplashScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.ui.screen.SystemStatus;
import com.a.a.a.SotoPrefs;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;
import enc.dallas.edition.ProductType;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationUtility;
import enc.dallas.krypto.activation.PaymentScreenFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for most rows, and onClick picks the action from the
 * tapped view's id; icons and their text labels share a case so both act the same.
 */
@SuppressLint("SimpleDateFormat")
public class SettingsFragment extends com.actionbarsherlock.app.SherlockFragment implements View.OnClickListener {

	/**
	 * Fixed pages opened through openUrl: this one for terms, the next for FAQ and the third for
	 * the about-us row.
	 */
	private final static String TNC_URL = "http://www.messenger.example/tnc.html";
	private final static String FAQ_URL = "http://www.messenger.example/faq.html";
	private final static String CONTACT_URL = "http://www.messenger.example/contact.html";

	private CheckBox stickyIconCheckBox;
	private ImageView aboutUsIcon, termsIcon, changePasscodeIcon,
			blockUsersIcon, showLogSipIcon, connectedIcon, updateStatusIcon;
	private ViewGroup rootView;
	SettingsPreference appPrefs;
	private RelativeLayout storageLayout;
	private TextView tellFriendText;
	private TextView reviewText;
	private ImageView tellFriendIcon;
	private ImageView reviewIcon;
	private ImageView feedbackIcon;
	private TextView feedbackText;

	private RelativeLayout faqLayout;
	private TextView paymentOptionText;

	/**
	 * Created in registerNetworkReceiver and handed to the local broadcast helper in onResume;
	 * onPause unregisters the same instance, so the two lifecycle calls must stay paired.
	 */
	private BroadcastReceiver networkReceiver;
	private RelativeLayout infoContentFrame;
	private RelativeLayout infoTitleFrame;
	private View labsView;
	private View stealthView;

	/**
	 * Holds the cancellable loading dialog shown while startRecovery runs MaskingIdFetcher.
	 */
	LoadingScreen recoveryHelper;
	private String languageCode;
	private com.encchat.analytics.AnalyticsTracker analytics;
	private RelativeLayout chatBackupLayout;

	CheckBox sotoLogCheckBox;
	private RelativeLayout sendSotoEmailLayout;
	private TextView sotoEmailText;
	private ConnectionState connectionState;

	private TextView languageText;
	private TextView languageDetailText;
	private ImageView languageIcon;

	private Spinner logLevelSpinner;
	private RelativeLayout reminderLayout;
	private RelativeLayout reminderContentLayout;
	private RelativeLayout changePasswordLayout;

	private TextView updateStatusText, serviceExpiryText, aboutUsText,
			termsText, myAccountText, statusBarNotifText, notifSoundsText,
			blockUsersText, appVersionText, networkStatusText,
			networkStateText, changePasscodeText, disablePasswordText,
			showLogSipText, recoverText, stickyIconText;
	private CheckBox statusBarCheckBox, notifSoundsCheckBox,
			disablePasswordCheckBox, stealthModeCheckBox;
	CheckBox passwordChangesCheckBox, attachLogFileCheckBox;
	
	/**
	 * The package string and the simple class name are joined with no separator between them.
	 */
	final String TAG = "com.rensario.encchat.app" + SettingsFragment.class.getSimpleName();

	AppPreferences userPrefs;

	/**
	 * The intent is only used to find matching apps; the adapter lists those apps and
	 * ShareClickListener receives the adapter so it can look up the chosen entry.
	 */
	private AlertDialog createShareDialog(Intent shareIntent) {

		StatusDialogBuilder alert = new StatusDialogBuilder(StatusDialogBuilder.TYPE_SHARE, getActivity());
		alert.setDismissible(true);
		final PackageListAdapter adapter = new PackageListAdapter(
				getActivity(), R.layout.share_package_item,
				buildShareTargets(shareIntent, getActivity()));
		alert.setAdapter(adapter, new ShareClickListener(this,adapter));
		return alert.create();
	}

	/**
	 * Asks the package manager for every activity that can handle the intent, builds one MediaTags
	 * entry per usable activity with the invitation title and the SMS body text, drops some
	 * entries and returns the rest sorted. The masking id comes from the stored account status and
	 * is an empty string when no status is stored.
	 */
	private List<MediaTags> buildShareTargets(Intent route, Activity contextAct) {

		PackageManager packageManager = contextAct.getPackageManager();
		List<ResolveInfo> resList = packageManager.queryIntentActivities(route,
				0);
		List<MediaTags> shareTargets = new ArrayList<MediaTags>();
		final String text = getResources().getString(
				R.string.setting_text_invitation);
		String contentsText = getResources().getString(
				R.string.setting_text_body_SMS);
		final AccountStatus accountStatus = AccountStatus.loadFromPreferences(getActivity());
		final String maskingId = accountStatus != null ? accountStatus.getMaskingId() : "";
		for (ResolveInfo info : resList) {
			// Every later step reads activityInfo, so entries without it are skipped before any
			// lookup.
			if (info.activityInfo == null) {
				continue;
			}

			String label = null;
			try {
				Resources res = packageManager
						.getResourcesForApplication(info.activityInfo.applicationInfo);
				// An activity's own label resource wins over the application label; for example a
				// share activity with its own label shows that label rather than the app name.
				if (info.activityInfo.labelRes != 0) {

					label = res.getString(info.activityInfo.labelRes);
				} else {
					label = info.activityInfo.applicationInfo.loadLabel(
							packageManager).toString();

				}

				String packageName = info.activityInfo.packageName;
				String className = info.activityInfo.name;
				// contentsText is reassigned, so the placeholder is replaced on the first pass and
				// later passes find nothing to replace; with no stored status it becomes an empty
				// string.
				contentsText = contentsText.replace("[MASKING_ID]", maskingId);
				MediaTags share = new MediaTags(packageName, label, className,
						text, contentsText);

				// Packages whose name contains this substring get the alternate body text through
				// setPath in place of the SMS body.
				if (packageName.contains("twitter")) {
					final String twitterText = getResources().getString(
							R.string.setting_text_body_twitter);
					share.setPath(twitterText);
				}

				// This one package and this app itself are skipped after the entry is built, so
				// their MediaTags objects are simply dropped.
				if (packageName.equals("com.facebook.katana")) {
					continue;
				}

				// skip own application
				if (packageName.equals(contextAct.getPackageName())) {
					continue;
				}

				// Entries whose label matches one already kept are dropped, so two activities of
				// one app with the same label appear once, as the first found.
				if (isTargetListed(shareTargets, label)) {
					continue;
				}

				shareTargets.add(share);
			} catch (PackageManager.NameNotFoundException e) {
				AppLogger.logException(TAG, e);
			}

		}

		// ByNameComparator sets the order the dialog shows.
		Collections.sort(shareTargets, new ByNameComparator(this));
		return shareTargets;
	}

	/**
	 * Does nothing until bindViews has set networkStateText. The not-connected text shows for a
	 * DISCONNECTED or OFFLINE argument. Any other state leaves
	 * the text unchanged. An exception during the update is logged and swallowed.
	 */
	void changeConnectionIndicator(ConnectionState state) {

		if (networkStateText == null) {
			return;
		}

		try {
			if (state == ConnectionState.DISCONNECTED
					|| state == ConnectionState.OFFLINE) {
				networkStateText.setText(getActivity().getResources().getString(
						R.string.ok_not_connected));
			} else if (state == ConnectionState.CONNECTING) {
				networkStateText.setText(getActivity().getResources().getString(
						R.string.ok_connecting));
			} else if (state == ConnectionState.ONLINE) {
				networkStateText.setText(getActivity().getResources().getString(
						R.string.ok_connected));
			}

		} catch (Exception e) {
			AppLogger.logError(TAG, "changeConnectionIndicator error: " + e);
		}

	}

	/**
	 * Fallback for bindViews when no subscription end date is stored or it formats to an empty
	 * string: it shows the date 15 days from now, 1000L * 60 * 60 * 24 * 15 = 1,296,000,000 ms
	 * ahead, and the long literal keeps that product in long arithmetic. A null formatter leaves
	 * the text unchanged.
	 */
	private void  showServiceExpiry(TimeStampFormatter tsf)
	{	
		if(tsf != null)
		{
			Date d = new Date(System.currentTimeMillis() + 1000L * 60 *60 * 24 * 15);	
			serviceExpiryText.setText(tsf.formatMediumDate(d));
		}
		return;
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it; unlike the store links in onClick
	 * there is no fallback here.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
				.parse(url));
		startActivity(intent);

	}

	/**
	 * Answers true for a null list or a null name, so buildShareTargets skips such an entry
	 * instead of adding it. Otherwise it scans every kept entry, comparing the name with each
	 * entry's getArtist value.
	 */
	private boolean isTargetListed(List<MediaTags> list, String targetName) {

		if (list == null || targetName == null) {
			return true;
		}

		for (int i = 0, count = list.size(); i < count; i++) {
			if (targetName.equals(list.get(i).getArtist())) {
				return true;
			}
		}

		return false;
	}

	private String formatDate(String dateValue) {

		AppLogger.logInfo("date formate test", dateValue);

		String languageCode = userPrefs.getLanguageCode();
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);

		Configuration configuration = new Configuration();
		configuration.locale = locale;
		getResources().updateConfiguration(configuration,
				getResources().getDisplayMetrics());

		AppLogger.logInfo("date formate test Locale",
				userPrefs.getLanguageCode());

		SimpleDateFormat originFormate = new SimpleDateFormat("yyyy-MM-dd",
				TimeStampFormatter.LOCALE_US);
		String formattedDate;
		try {
			JSONObject object = new JSONObject(dateValue);
			Date date = originFormate.parse(object.optString("date"));
			AppLogger.logInfo("date formate test", "date" + date);

			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
					TimeStampFormatter.LOCALE_US);

			formattedDate = dateFormat.format(date);
			AppLogger.logInfo("date formate test", "date" + formattedDate);

		} catch (JSONException e) {

			formattedDate = "";
		} catch (ParseException e) {
			formattedDate = "";
		}
		return formattedDate;
	}
	
	/**
	 * Enables or disables the send-log row and the log level spinner together; refreshSettings
	 * calls it with the stored flag.
	 */
	void setSotoEnabled(boolean enabled) {

		if (enabled) {
			sendSotoEmailLayout.setEnabled(enabled);
			sotoEmailText.setTextColor(getResources().getColor(
					R.color.color_7d7d7d));
			logLevelSpinner.setEnabled(enabled);
		} else {
			sendSotoEmailLayout.setEnabled(enabled);
			sotoEmailText.setTextColor(getResources().getColor(
					R.color.color_7d7d7d));
			logLevelSpinner.setEnabled(false);
		}
	}

	/**
	 * Saves the choice first, then updates the label and starts or stops the foreground service,
	 * and at the end sets the checkbox from the saved value so the box mirrors what was stored.
	 */
	final void setStickyIcon(boolean selected) {

		appPrefs.setConnectedIcon(selected);
		if (selected) {
			stickyIconText.setText(getResources().getString(
					R.string.setting_text_on));
			startForegroundService();

		} else {
			stickyIconText.setText(getResources().getString(
					R.string.setting_text_off));
			stopForegroundService();
		}

		stickyIconCheckBox.setChecked(appPrefs.isConnectedIcon());
	}

	/**
	 * Needs bindViews to have run, since it uses rootView, chatBackupLayout and labsView. Product
	 * and edition values without a case leave the views as the layout set them.
	 */
	private void applyFeatureVisibility() {

		// hide or show chat backup layout
		final ProductType type = AppEdition.getProductType();

		switch (type) {
		case ONE_KRYPTO:
			chatBackupLayout.setVisibility(View.GONE);
			labsView.setVisibility(View.GONE);

			break;

		case ZIPIT:
			chatBackupLayout.setVisibility(View.VISIBLE);
			labsView.setVisibility(View.VISIBLE);
			break;

		}
		// hide upgrade button for pro version
		final EditionType edition = AppEdition.getEdition();
		View button;
		switch (edition) {

		case LITE:
			button = rootView.findViewById(R.id.rl_upgrade_pro);
			if (button != null) {
				// In the lite edition the upgrade row stays visible and taps go to
				// ResetClickListener.
				button.setOnClickListener(new ResetClickListener(this));
			}
			break;
		case PRO:
			button = rootView.findViewById(R.id.rl_upgrade_pro);
			if (button != null) {
				button.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * ResultListener receives the dialog's cancel event.
	 */
	final void showPickerDialog() {

		final AppDialog dialog = new AppDialog(getActivity(), 5);
		dialog.setCancelListener(new ResultListener(this));
		dialog.show();
	}

	private void openPaymentScreen() {

		startActivity(new Intent(getActivity(), PaymentScreenFragment.class));

	}

	private void openFeedbackScreen() {

		startActivity(new Intent(getActivity(), FeedbackScreen.class));

	}

	private void openLanguageScreen() {

		startActivity(new Intent(getActivity(), LanguageScreen.class));

	}

	/**
	 * Offers four entries "1" to "4" and selects index level minus one, so a current logger level
	 * of 3 selects index 2, the entry "3". logLevelSpinner must already be bound.
	 */
	private void setupLogLevelSpinner() {

		final String[] items = { "1", "2", "3", "4" };

		ArrayList<String> logLevelCollections = new ArrayList<String>(Arrays
				.asList(items));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(),
				R.layout.spinner_item, logLevelCollections);

		logLevelSpinner.setAdapter(adapter);

		final int logLevel = com.drasarex.sdk.log.Logger.getInstance().getLevel();

		logLevelSpinner.setSelection(logLevel - 1);

	}

	/**
	 * In offline mode it only shows the not-connected text and returns without creating a
	 * receiver. Otherwise it creates the receiver and sets the label from the current connection
	 * state at once, so the text is right before any broadcast arrives. If ConnectionManager
	 * throws IllegalStateException the label keeps its previous text.
	 */
	private void registerNetworkReceiver() {

		if (ActivationUtility.isOffline()) {
			networkStateText.setText(getActivity().getResources().getString(
					R.string.ok_not_connected));
			return;
		}

		networkReceiver = new StateReceiver(this);

		try {
			ConnectionManager mgr = ConnectionManager.getInstance(getSherlockActivity());

			changeConnectionIndicator(mgr.getConnectionState());

		} catch (IllegalStateException e) {
			// do nothing
		}
	}

	/**
	 * The plain-text send intent is not started here; createShareDialog uses it to find the apps
	 * to list.
	 */
	private void shareApp() {

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		createShareDialog(shareIntent).show();

	}

	/**
	 * Both methods send an intent to the same service and differ only in the action string, which
	 * the service uses to enter or leave foreground mode.
	 */
	private void startForegroundService() {

		Intent foregrounService = new Intent(getActivity(),
				GCMIntentService.class);
		foregrounService.setAction("com.enc.sip.action.startforeground");
		getActivity().startService(foregrounService);
	}

	private void stopForegroundService() {

		Intent foregrounService = new Intent(getActivity(),
				GCMIntentService.class);
		foregrounService.setAction("com.enc.sip.action.stopforeground");
		getActivity().startService(foregrounService);
	}

	/**
	 * Returns true if there is a payment option available for the account,
	 * false to hide the payment option.
	 */

	private boolean isPaymentOptionAvailable() {
		// Offline mode, a non-pro edition, a pro edition with no stored account status and a pro
		// edition of another product type all give true. Only a pro edition of the ZIPIT product
		// type checks the stored transaction values: true if the upper-cased method equals one of
		// two literals, the raw method equals a third, or the method id equals "200". For example,
		// a method of "abc" with id "200" gives true. The third literal is compared with the raw
		// value, not the upper-cased one.
		boolean show = false;

		if (ActivationUtility.isOffline()) {
			show = true;

		} else {

			EditionType edt = AppEdition.getEdition();
			if (edt == EditionType.PRO) {
				AccountStatus status = AccountStatus.loadFromPreferences(getSherlockActivity());
				if (status == null) {
					return true;
				}

				ProductType type = AppEdition.getProductType();

				if (type == ProductType.ZIPIT) {

					String txMethod = status.getTransactionMethod();
					if (txMethod != null) {

						txMethod = txMethod.toUpperCase();
					}

					if ("100".equals(txMethod)
							|| "CELCOM_MO_MT".equals(status
									.getTransactionMethod())
							|| "200".equals(status.getTransactionMethodId())
							|| "CELCOM_FE".equals(txMethod)) {
						show = true;
					} else {
						show = false;
					}
				} else {
					show = true;
				}

			} else {
				show = true;
			}

		}
		return show;
	}

	/**
	 * On devices that isPhone does not report as GSM, the stealth mode checkbox, its row and the
	 * info frames are hidden.
	 */
	private void hideTelephonyOnlyViews() {

		getActivity();
		if (!isPhone()) {
			stealthModeCheckBox.setVisibility(View.GONE);
			stealthView.setVisibility(View.GONE);
			infoTitleFrame.setVisibility(View.GONE);
			infoContentFrame.setVisibility(View.GONE);
		}

	}

	/**
	 * refreshSettings passes the stored passcode flag; when it is off the change-passcode text
	 * cannot be tapped and is greyed.
	 */
	public void setRecoverEnabled(boolean enabled) {
		if (enabled) {
			changePasscodeText.setEnabled(true);
			changePasscodeText.setTextColor(getResources().getColor(
					R.color.color_3093d5));
		} else {
			changePasscodeText.setEnabled(false);
			changePasscodeText.setTextColor(Color.parseColor("#a0a0a0"));
		}
	}

	/**
	 * Needs rootView to be inflated already. It fills most view fields and sets the version,
	 * expiry and language texts, sets up the log level spinner and hides phone-only views.
	 * onCreateView and refreshSettings use these fields without null checks, so the layout must
	 * contain every id looked up here.
	 */
	public void bindViews() {

		updateStatusText = (TextView) rootView
				.findViewById(R.id.textview_setting_update_status);
		recoverText = (TextView) rootView.findViewById(R.id.recover);
		changePasscodeText = (TextView) rootView
				.findViewById(R.id.textview_setting_change_passcode);

		aboutUsText = (TextView) rootView
				.findViewById(R.id.textview_setting_about_us);
		termsText = (TextView) rootView
				.findViewById(R.id.textview_setting_terms_conditions);
		myAccountText = (TextView) rootView
				.findViewById(R.id.textview_setting_myaccount);
		statusBarNotifText = (TextView) rootView
				.findViewById(R.id.textview_setting_statusbar_notifications);
		notifSoundsText = (TextView) rootView
				.findViewById(R.id.textview_setting_notifications_sounds);
		blockUsersText = (TextView) rootView
				.findViewById(R.id.textview_setting_block_users_navigation);
		appVersionText = (TextView) rootView
				.findViewById(R.id.textview_setting_app_version);
		// Shows the localized version word, a space and the app's version name.
		if (appVersionText != null) {
			appVersionText.setText(new StringBuilder(getResources().getString(
					R.string.ok_Version)).append(" ").append(
					AppConfig.getAppVersionName(getActivity())));
		}

		networkStatusText = (TextView) rootView
				.findViewById(R.id.textview_setting_networkstatus);
		paymentOptionText = (TextView) rootView
				.findViewById(R.id.textview_setting_paymentOption);
		networkStateText = (TextView) rootView
				.findViewById(R.id.textview_setting_networkstate);
		statusBarCheckBox = (CheckBox) rootView
				.findViewById(R.id.checkbox_settings_statusbar_notifications);
		notifSoundsCheckBox = (CheckBox) rootView
				.findViewById(R.id.checkbox_settings_notification_sounds);
		passwordChangesCheckBox = (CheckBox) rootView
				.findViewById(R.id.checkbox_settings_password_changes);
		stealthModeCheckBox = (CheckBox) rootView
				.findViewById(R.id.checkbox_settings_stealth_mode);
		attachLogFileCheckBox = (CheckBox) rootView
				.findViewById(R.id.checkbox_attach_log_file);
		serviceExpiryText = (TextView) rootView
				.findViewById(R.id.textview_service_expiry);
		// convert to medium date format

		AccountStatus status = AccountStatus.loadFromPreferences(getActivity());
		String subEndDate = null;
		TimeStampFormatter tsf = TimeStampFormatter.getInstance();

		if (status != null) {
			subEndDate = status.getSubEndDate();
		}
		
		if (subEndDate != null) {
			Date d = tsf.parseIsoDate(subEndDate);
			String s = tsf.formatMediumDate(d);
			if (!s.isEmpty()) {
				serviceExpiryText.setText(s);
			} else {
				showServiceExpiry(tsf);
			}
		} else {

			showServiceExpiry(tsf);
		}

		aboutUsIcon = (ImageView) rootView.findViewById(R.id.btnAboutUs);
		termsIcon = (ImageView) rootView.findViewById(R.id.btnTerms);
		changePasscodeIcon = (ImageView) rootView
				.findViewById(R.id.btnSettingChangePasscode);
		blockUsersIcon = (ImageView) rootView
				.findViewById(R.id.btnSettingBlockUsers);
		connectedIcon = (ImageView) rootView
				.findViewById(R.id.btnSettingConnected);
		updateStatusIcon = (ImageView) rootView
				.findViewById(R.id.btnSettingUpdateStatus);
		showLogSipIcon = (ImageView) rootView.findViewById(R.id.btnShowLogSip);
		showLogSipText = (TextView) rootView
				.findViewById(R.id.textview_setting_show_log_sip);

		disablePasswordCheckBox = (CheckBox) rootView
				.findViewById(R.id.cbxDisablePassword);
		disablePasswordText = (TextView) rootView
				.findViewById(R.id.txtDisablePassword);
		reminderLayout = (RelativeLayout) rootView
				.findViewById(R.id.rllReminder);
		changePasswordLayout = (RelativeLayout) rootView
				.findViewById(R.id.rllChangePassword);
		reminderContentLayout = (RelativeLayout) rootView
				.findViewById(R.id.rllReminderContent);
		storageLayout = (RelativeLayout) rootView
				.findViewById(R.id.rllManagerStorge);
		infoContentFrame = (RelativeLayout) rootView
				.findViewById(R.id.ll_settings_info_content_frame);
		infoTitleFrame = (RelativeLayout) rootView
				.findViewById(R.id.ll_settings_info_title_frame_short);
		stealthView = rootView.findViewById(R.id.view_stealth_mode);
	
		chatBackupLayout = (RelativeLayout) rootView
				.findViewById(R.id.settings_chat_backup);

		tellFriendText = (TextView) rootView
				.findViewById(R.id.textviewTellFriend);
		reviewText = (TextView) rootView.findViewById(R.id.textviewReview);

		tellFriendIcon = (ImageView) rootView
				.findViewById(R.id.btnTellFriend);
		reviewIcon = (ImageView) rootView.findViewById(R.id.btnReview);

		feedbackText = (TextView) rootView.findViewById(R.id.textviewFeedback);
		feedbackIcon = (ImageView) rootView.findViewById(R.id.btnFeedback);

		sotoLogCheckBox = (CheckBox) rootView
				.findViewById(R.id.checkbox_soto_log);
		sendSotoEmailLayout = (RelativeLayout) rootView
				.findViewById(R.id.sendSotoEmail);
		sotoEmailText = (TextView) rootView.findViewById(R.id.tvSotoEmail);
		stickyIconCheckBox = (CheckBox) rootView
				.findViewById(R.id.cbxStickyIcon);
		faqLayout = (RelativeLayout) rootView.findViewById(R.id.rllFAQ);
		stickyIconText = (TextView) rootView.findViewById(R.id.txtStickyIcon);

		languageText = (TextView) rootView
				.findViewById(R.id.textview_setting_language);
		languageDetailText = (TextView) rootView
				.findViewById(R.id.textview_language_detail);

		// Shows the stored language name next to the language row.
		languageDetailText.setText(SettingsPreference.getInstance(getSherlockActivity())
				.getLanguage());
		languageIcon = (ImageView) rootView.findViewById(R.id.btnLanguage);

		logLevelSpinner = (Spinner) rootView.findViewById(R.id.sp_log_level);
		logLevelSpinner.setOnItemSelectedListener(new ItemSelectedListener(
				this));
		setupLogLevelSpinner();

		labsView = rootView.findViewById(R.id.rl_labs);
		labsView.setOnClickListener(new LabsClickListener(this));
		RelativeLayout paymentOptionLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_payment_option);
		if (isPaymentOptionAvailable()) {
		}

		// Runs last, after every view it hides has been looked up.
		hideTelephonyOnlyViews();

		return;
	}

	/**
	 * Shows the custom stealth mode layout as a long toast with no margin.
	 */
	public void showStealthToast() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_seathmode, null);

		Toast toast = new Toast(getActivity());
		toast.setView(layout);
		toast.setMargin(0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Copies each stored preference into its checkbox and label; onResume calls it, and so does
	 * the passcode tap in onClick. setChecked also fires OnCheckedChangeListeners when it changes
	 * a box's state, so the listeners set in onCreateView on the status bar, sound and sticky icon
	 * boxes can run from here.
	 */
	public void refreshSettings() {

		if (appPrefs.isStatusBarNotification()) {

			statusBarCheckBox.setChecked(true);
			statusBarNotifText.setText(getResources().getString(
					R.string.setting_text_on));
		} else {
			statusBarCheckBox.setChecked(false);
			statusBarNotifText.setText(getResources().getString(
					R.string.setting_text_off));
		}

		if (appPrefs.isNotificationSound()) {
			notifSoundsCheckBox.setChecked(true);
			notifSoundsText.setText(getResources().getString(
					R.string.setting_text_on));
		} else {
			notifSoundsCheckBox.setChecked(false);
			notifSoundsText.setText(getResources().getString(
					R.string.setting_text_off));
		}

		stealthModeCheckBox.setChecked(appPrefs.isStealthMode());
		disablePasswordCheckBox.setChecked(appPrefs.isPasscode());
		setRecoverEnabled(appPrefs.isPasscode());

		passwordChangesCheckBox
				.setChecked(userPrefs.isEnableReminderChangePass());

		attachLogFileCheckBox.setChecked(userPrefs.isEnableSendLogFile());

		// This second setChecked on the same box decides what it finally shows: the passcode lock
		// flag.
		disablePasswordCheckBox.setChecked(appPrefs.isPasscodeLock());

		// The reminder and change-password rows appear only while the passcode lock is on.
		if (appPrefs.isPasscodeLock()) {
			disablePasswordText.setText(getResources().getString(
					R.string.setting_text_on));
			reminderLayout.setVisibility(View.VISIBLE);
			changePasswordLayout.setVisibility(View.VISIBLE);
			reminderContentLayout.setVisibility(View.VISIBLE);
		} else {
			disablePasswordText.setText(getResources().getString(
					R.string.setting_text_off));
			reminderLayout.setVisibility(View.GONE);
			changePasswordLayout.setVisibility(View.GONE);
			reminderContentLayout.setVisibility(View.GONE);
		}

		// The soto checkbox and setSotoEnabled both follow the same stored flag.
		if (SotoPrefs.getInstance(getActivity()).isTnc()) {
			sotoLogCheckBox.setChecked(true);
			setSotoEnabled(true);
		} else {
			sotoLogCheckBox.setChecked(false);
			setSotoEnabled(false);
		}

		if (appPrefs.isConnectedIcon()) {
			stickyIconText.setText(getResources().getString(
					R.string.setting_text_on));

		} else {
			stickyIconText.setText(getResources().getString(
					R.string.setting_text_off));

		}
		stickyIconCheckBox.setChecked(appPrefs.isConnectedIcon());

		// Stealth mode locks the sticky icon checkbox; turning stealth off in onClick makes it
		// clickable again.
		if (appPrefs.isStealthMode()) {
			stickyIconCheckBox.setClickable(false);

		}
		return;
	}

	/**
	 * Request new masking id
	 */

	public void startRecovery() {

		// The loading dialog is shown and can be cancelled before MaskingIdFetcher is started with
		// this fragment.
		recoveryHelper = new LoadingScreen(getSherlockActivity());
		recoveryHelper.enableCancel();
		recoveryHelper.showDialog();
		new MaskingIdFetcher(this).start();

	}

	/**
	 * Only the GSM phone type counts; CDMA, SIP or no radio all give false.
	 */
	public boolean isPhone() {
		TelephonyManager manager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);

		int type = manager.getPhoneType();
		return (type == TelephonyManager.PHONE_TYPE_GSM);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		Bundle bundlePass;

		switch (v.getId()) {

		case R.id.textview_setting_about_us:
		case R.id.btnAboutUs:
			openUrl(CONTACT_URL);
			break;
		case R.id.textview_setting_terms_conditions:
		case R.id.btnTerms:
			openUrl(TNC_URL);
			break;
		case R.id.textviewTellFriend:
		case R.id.btnTellFriend:
			analytics.trackEvent("Settings", "Tell a Friend", "Click");
			shareApp();
			break;

		case R.id.textviewFeedback:
		case R.id.btnFeedback:
			openFeedbackScreen();
			break;
		case R.id.textviewReview:
		case R.id.btnReview:
			// Tries the store app first and falls back to the store web page when no activity can
			// handle the market scheme.
			Uri marketUri = Uri.parse("market://details?id="
					+ getActivity().getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException exception) {

				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getActivity().getPackageName())));
			}
			break;

		case R.id.textview_setting_myaccount:
			analytics.trackEvent("Settings", "My Account", "Click");

			intent = new Intent(getActivity(), AccountInformation.class);
			startActivity(intent);
			break;
		case R.id.textview_setting_paymentOption:
			analytics.trackEvent("Settings", "Payment Option", "Click");
			openPaymentScreen();
			break;

		case R.id.textview_setting_language:
		case R.id.btnLanguage:
			openLanguageScreen();

			break;

		// When the lock is on, the PIN screen opens with AUTHEN set to REMOVE_PASSWORD; otherwise
		// the login activity's class opens with SET_PASSWORD. refreshSettings runs at once, before
		// the started screen finishes, so it shows the flags as still stored; onResume refreshes
		// again when the user comes back.
		case R.id.cbxDisablePassword:
			if (appPrefs.isPasscodeLock()) {

				intent = new Intent(getActivity(), PinBlockSettingsScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				bundlePass = new Bundle();
				bundlePass.putString("AUTHEN", "REMOVE_PASSWORD");
				intent.putExtras(bundlePass);

				getActivity().startActivity(intent);

				analytics.trackEvent("Settings", "Password lock", "Off");
			} else {

				intent = new Intent(getActivity(), UserLoginActivity
						.getInstance().getClass());
				bundlePass = new Bundle();
				bundlePass.putString("SET_PASSWORD", "SET_PASSWORD");
				intent.putExtras(bundlePass);
				startActivity(intent);

			}

			refreshSettings();

			break;

		case R.id.textview_setting_change_passcode:
		case R.id.btnSettingChangePasscode:

			intent = new Intent(getActivity(), PinBlockSettingsScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			bundlePass = new Bundle();
			bundlePass.putString("AUTHEN", "CHANGE_PASSWORD");
			intent.putExtras(bundlePass);

			getActivity().startActivity(intent);

			break;

		// Turning stealth off clears the flag, turns the sticky icon back on and re-enables the
		// splash screen component. Turning it on first switches the sticky icon off and locks its
		// box, stores the flag, shows the toast, disables the splash screen component and then
		// shows a dialog that can only be closed with its OK button. DONT_KILL_APP keeps the
		// running process alive while the component state changes.
		case R.id.checkbox_settings_stealth_mode:

			PackageManager p;
			ComponentName componentName;
			Context context = getActivity().getApplicationContext();

			if (appPrefs.isStealthMode()) {

				appPrefs.setStealthMode(false);
				setStickyIcon(true);
				stickyIconCheckBox.setClickable(true);

				componentName = new ComponentName(
						KryptoApplication.getInstance().getPackageName(),
						SplashScreen.class.getName());
				p = context.getPackageManager();
				p.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);

			} else {
				setStickyIcon(false);
				stickyIconCheckBox.setClickable(false);
				analytics.trackEvent("Settings", "Stealth Mode", "On");

				appPrefs.setStealthMode(true);
				showStealthToast();

				componentName = new ComponentName(
						KryptoApplication.getInstance().getPackageName(),
						SplashScreen.class.getName());
				p = context.getPackageManager();

				p.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);

				StatusDialogBuilder builder = new StatusDialogBuilder(
						100, getActivity());
				builder.setTitle(
						getActivity().getResources().getString(
								R.string.dialog_titleDialpad));
				builder.setMessage(
						getActivity().getResources().getString(
								R.string.dialog_messageDialpad))
						.setCancelable(false)
						.setNegativeButton(R.string.ok,
								new DialogCancelListener(this));

				builder.show();

			}

			break;

		case R.id.textview_setting_block_users_navigation:
		case R.id.btnSettingBlockUsers:
			com.rensario.encchat.app.OfflineManager.setLongDelay();			
			Intent msg = new Intent();
			msg.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			msg.setClass(getActivity(), BlockScreen.class);
			startActivity(msg);
			break;
		case R.id.textview_setting_update_status:
		case R.id.btnSettingUpdateStatus:
			// The store links here use a fixed package id rather than this app's package name.
			marketUri = Uri.parse("market://details?id=com.rensario.encchat.app");
			marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException exception) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.rensario.encchat.app")));
			}
			break;

		case R.id.textview_setting_networkstatus:
		case R.id.btnSettingConnected:
			com.rensario.encchat.app.OfflineManager.setLongDelay();
			intent = new Intent();
			intent.setClass(getActivity(), SystemStatus.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.rllFAQ:
			analytics.trackEvent("Settings", "FAQ", "Click");

			openUrl(FAQ_URL);
			break;

		case R.id.rllManagerStorge:

			analytics.trackEvent("Settings", "Manage Storage", "Click");
			startActivity(new Intent(getActivity(), ManageStorage.class));
			break;

		case R.id.recover:
			startRecovery();
			break;

		case R.id.textview_setting_show_log_sip:
		case R.id.btnShowLogSip:
			
			intent = new Intent(getActivity(), LogSipActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			break;

		default:

			break;
		}

	}

	/**
	 * Creates both preference objects before any view exists, because onCreateView, bindViews and
	 * refreshSettings read them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		appPrefs = new SettingsPreference(getSherlockActivity());
		userPrefs = AppPreferences.initInstance(getSherlockActivity());

	}

	/**
	 * The tracker is created first because onClick uses it. bindViews must run before the
	 * listeners are attached, since until then every view field is null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		analytics = new com.encchat.analytics.AnalyticsTracker(getActivity());
		analytics.trackScreen("Settings");

		rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_settings_general, null);

		bindViews();
		termsIcon.setOnClickListener(this);
		termsText.setOnClickListener(this);
		disablePasswordCheckBox.setOnClickListener(this);
		aboutUsText.setOnClickListener(this);

		paymentOptionText.setOnClickListener(this);
		aboutUsIcon.setOnClickListener(this);
		blockUsersIcon.setOnClickListener(this);
		blockUsersText.setOnClickListener(this);
		connectedIcon.setOnClickListener(this);
		networkStatusText.setOnClickListener(this);
		myAccountText.setOnClickListener(this);
		changePasscodeIcon.setOnClickListener(this);
		changePasscodeText.setOnClickListener(this);
		updateStatusIcon.setOnClickListener(this);
		recoverText.setOnClickListener(this);
		showLogSipIcon.setOnClickListener(this);
		showLogSipText.setOnClickListener(this);
		stealthModeCheckBox.setOnClickListener(this);

		storageLayout.setOnClickListener(this);

		reviewIcon.setOnClickListener(this);
		tellFriendIcon.setOnClickListener(this);

		tellFriendText.setOnClickListener(this);
		reviewText.setOnClickListener(this);

		feedbackText.setOnClickListener(this);
		feedbackIcon.setOnClickListener(this);

		faqLayout.setOnClickListener(this);

		languageText.setOnClickListener(this);
		languageIcon.setOnClickListener(this);

		// A stored code of "in", in any case, is kept as "id" in the field.
		languageCode = userPrefs.getLanguageCode();

		if ("in".equalsIgnoreCase(languageCode)) {
			languageCode = "id";
		}

		// The sticky icon, status bar and sound boxes use checked-change listeners, which also
		// fire when code changes their state; the other boxes use click listeners, which fire only
		// on taps.
		stickyIconCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(
				this));

		statusBarCheckBox
				.setOnCheckedChangeListener(new SyncCheckListener(this));

		notifSoundsCheckBox
				.setOnCheckedChangeListener(new OptionCheckListener(this));

		passwordChangesCheckBox.setOnClickListener(new ToggleClickListener(this));

		attachLogFileCheckBox.setOnClickListener(new LogFileToggleListener(this));

		sotoLogCheckBox.setOnClickListener(new ServiceToggleListener(this));

		sendSotoEmailLayout.setOnClickListener(new SendLogClickListener(this));

		// Runs after bindViews because it uses the bound chat backup and labs views.
		applyFeatureVisibility();

		return rootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Undoes the registration made in onResume with the same receiver field, so broadcasts stop
	 * reaching the fragment while it is paused.
	 */
	@Override
	public void onPause() {

		LocalBroadcastHelper.getInstance().unregisterReceiver(
				getActivity(), networkReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Controls are synced with preferences first. registerNetworkReceiver must run before
		// registerReceiver, because it creates the receiver that gets registered.
		refreshSettings();
		registerNetworkReceiver();
		LocalBroadcastHelper.getInstance().registerReceiver(
				getActivity(), networkReceiver,
				ChatService.CONNECTIVITY_CHANGE_ACTION, null);
	}
}
