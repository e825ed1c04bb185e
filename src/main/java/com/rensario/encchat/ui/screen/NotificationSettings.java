/*
 * Screen for notification preferences for one-to-one and group chats: a preview toggle, two
 * vibration toggles and two tone choices. onCreate reads SettingsPreference to show the check
 * icons and attaches click listeners to each row. A tone comes either from a fixed list of named
 * sounds (showRingtoneDialog) or from a chooser of installed ringtone-picker activities
 * (loadRingtoneItems with showNotificationToneDialog). A picked URI returns through
 * onActivityResult, which stores it in AppPreferences and clears the matching default-tone flag.
 * The preview MediaPlayer is created in onCreate and released in onDestroy.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.SoundUtil;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettings extends Activity {
	SettingsPreference ringtonePrefs;
	private TextView previewNotificationView;
	private TextView notificationToneView;
	private TextView vibrationView;
	private TextView groupNotificationToneView;
	private TextView groupVibrationView;
	ImageView previewCheck;
	ImageView vibrationCheck;
	ImageView groupVibrationCheck;
	MediaPlayer previewPlayer;
	List<AppInfo> ringtoneItems;
	/**
	 * Last picked ringtone URI as a string, or null when the picker returned none.
	 */
	String chosenRingtone = null;
	/**
	 * onActivityResult tests the literal 10, which has this value; every other OK result is
	 * handled as the one-to-one tone.
	 */
	private final int REQUEST_NOTIFICATION_TONE = 10;
	private final int REQUEST_GROUP_TONE = 11;

	/**
	 * Fills the list only once, while it is empty. The first entry is the app's own default, with
	 * empty package and activity names, followed by one entry per activity that answers the
	 * RINGTONE_PICKER intent.
	 */
	final void loadRingtoneItems() {
		if (this.ringtoneItems.isEmpty()) {
			Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
			List<ResolveInfo> ringtonesList = getPackageManager().queryIntentActivities(intent, 0);
			this.ringtoneItems.add(new AppInfo(this, getResources().getDrawable(R.drawable.chat_ic_default), "Acme Ringtones", "", ""));

			for (ResolveInfo iter : ringtonesList) {
				Drawable resolveInfoicon = iter.loadIcon(getPackageManager());
				String resolveInfoname = (String) iter.loadLabel(getPackageManager());
				String resolveInfopackage = iter.activityInfo.packageName;
				String resolveInfoactivity = iter.activityInfo.name;
				this.ringtoneItems.add(new AppInfo(this, resolveInfoicon, resolveInfoname, resolveInfopackage, resolveInfoactivity));
			}
		}
	}

	/**
	 * A preselection is made only when the default-tone flag for that kind is set. The stored name
	 * is compared with each trimmed label, so a stored "Sweet" matches " Sweet " and selects index
	 * 3. A null or unmatched name leaves checkItem at -1, so nothing is selected.
	 */
	final void showRingtoneDialog(final boolean group) {
		final CharSequence[] rings = { " Calm ", " Happy Ending ", " Spring Time ", " Sweet ", " Victory " };
		int checkItem = -1;
		if (group) {
			if (this.ringtonePrefs.isMucNotiDefault()) {
				String soundName = this.ringtonePrefs.getMucRingtone();
				if (soundName != null) {
					if (soundName.equals(rings[0].toString().trim())) {
						checkItem = 0;
					} else if (soundName.equals(rings[1].toString().trim())) {
						checkItem = 1;
					} else if (soundName.equals(rings[2].toString().trim())) {
						checkItem = 2;
					} else if (soundName.equals(rings[3].toString().trim())) {
						checkItem = 3;
					} else if (soundName.equals(rings[4].toString().trim())) {
						checkItem = 4;
					}
				}
			}
		} else if (this.ringtonePrefs.isNormalNotiDefault()) {
			String soundName = this.ringtonePrefs.getRingtone();
			if (soundName != null) {
				if (soundName.equals(rings[0].toString().trim())) {
					checkItem = 0;
				} else if (soundName.equals(rings[1].toString().trim())) {
					checkItem = 1;
				} else if (soundName.equals(rings[2].toString().trim())) {
					checkItem = 2;
				} else if (soundName.equals(rings[3].toString().trim())) {
					checkItem = 3;
				} else if (soundName.equals(rings[4].toString().trim())) {
					checkItem = 4;
				}

			}

		}

		OfflineManager.setLongDelay();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(KryptoApplication.getInstance().getResources().getString(R.string.Select_RingTones));

		builder.setSingleChoiceItems(rings, checkItem, new RingtoneSoundListener(this, group, rings));
		builder.setPositiveButton(KryptoApplication.getInstance().getResources().getString(R.string.dialog_ok), new ApplyOptionListener(this, group));
		builder.setNegativeButton(KryptoApplication.getInstance().getResources().getString(R.string.titledialog_btnCancel), new DismissListener(this));
		builder.create().show();
	}

	final void showNotificationToneDialog(boolean group) {
		OfflineManager.setLongDelay();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Lists whatever ringtoneItems holds at this point, which is empty unless
		// loadRingtoneItems has run.
		AppInfoAdapter adapter = new AppInfoAdapter(this,this, this.ringtoneItems);

		builder.setTitle(KryptoApplication.getInstance().getResources().getString(R.string.Notification_Tone))
				.setSingleChoiceItems(adapter, -1, new RingtonePickListener(this, group))
				.setNegativeButton(KryptoApplication.getInstance().getResources().getString(R.string.titledialog_btnCancel), null).show();
	}

	@Override
	public void finish() {
		super.finish();

		// The slide transition follows every finish call, including the one from the back button
		// listener.
		overridePendingTransition(R.anim.slide_r2l_in, R.anim.slide_r2l_o);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 stores the URI with setNotiUriMuc and clears the group default flag; any
		// other code stores it with setNotiUri and clears the one-to-one flag.
		// SoundUtil.resetRingtone is called after each store.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 10) {
					// A missing URI is stored as null, which overwrites any earlier choice.
					Uri uri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
					if (uri != null) {
						this.chosenRingtone = uri.toString();
					} else {
						this.chosenRingtone = null;
					}
					AppPreferences.initInstance(this).setNotiUriMuc(this.chosenRingtone);
					SoundUtil.resetRingtone();
					this.ringtonePrefs.setMucNotiDefault(false);
				} else {
					Uri uri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
					if (uri != null) {
						this.chosenRingtone = uri.toString();
					} else {
						this.chosenRingtone = null;
					}

					AppPreferences.initInstance(this).setNotiUri(this.chosenRingtone);
					SoundUtil.resetRingtone();

					AppLogger.logInfo("NotificationEdit", "onActivityResult:chosenRingtone:" + this.chosenRingtone);
					this.ringtonePrefs.setNormalNotiDefault(false);
				}
			}
		} catch (Exception localException) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_notification_settings);
		this.ringtonePrefs = new SettingsPreference(this);
		// One player is created per screen instance and is released only in onDestroy.
		this.previewPlayer = new MediaPlayer();

		this.previewNotificationView = ((TextView) findViewById(R.id.previewnotification));
		this.notificationToneView = ((TextView) findViewById(R.id.notificationtone));
		this.vibrationView = ((TextView) findViewById(R.id.vibration));
		this.groupNotificationToneView = ((TextView) findViewById(R.id.groupnotificationtone));
		this.groupVibrationView = ((TextView) findViewById(R.id.groupvibration));
		this.previewCheck = ((ImageView) findViewById(R.id.previewnotificationcheck));
		this.vibrationCheck = ((ImageView) findViewById(R.id.vibrationcheck));
		this.groupVibrationCheck = ((ImageView) findViewById(R.id.groupvibrationcheck));
		this.ringtoneItems = new ArrayList<AppInfo>();

		// Every check icon starts hidden, and each is shown only when its preference is on.
		this.vibrationCheck.setVisibility(View.GONE);
		this.previewCheck.setVisibility(View.GONE);

		this.groupVibrationCheck.setVisibility(View.GONE);
		
		if (this.ringtonePrefs.isNormalNotiVibrate()) {
			this.vibrationCheck.setVisibility(View.VISIBLE);
		}

		if (this.ringtonePrefs.isPreviewNoti()) {
			this.previewCheck.setVisibility(View.VISIBLE);
		}

		if (this.ringtonePrefs.isMucNotiVibrate())
			this.groupVibrationCheck.setVisibility(View.VISIBLE);

		// The back control finishes through the overridden finish, so the slide transition
		// applies.
		findViewById(R.id.btnback).setOnClickListener(new FinishClickListener(this));
		
		this.previewNotificationView.setOnClickListener(new SoundToggleListener(this));
		this.vibrationView.setOnClickListener(new PopupToggleListener(this));
		this.groupVibrationView.setOnClickListener(new LedToggleListener(this));
		this.notificationToneView.setOnClickListener(new DisableOptionListener(this));
		this.groupNotificationToneView.setOnClickListener(new EnableOptionListener(this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onActivityStart in onResume, so OfflineManager sees each visible stretch of
		// this screen.
		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after release means a second onDestroy pass skips the release.
		if (this.previewPlayer != null) {
			this.previewPlayer.release();
			this.previewPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}
}
