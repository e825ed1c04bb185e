package com.rensario.encchat.ui.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.rensario.encchat.activities.UserLoginActivity;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.locale.LocaleUpdater;
import com.rensario.encchat.celcom.ActivityLauncher;
import com.rensario.encchat.celcom.CelcomSignUpActivity;
import com.rensario.encchat.model2.UploadImage;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.BuildFlags;
import com.rensario.encchat.util.DataAccessUtil;
import app.settings.SettingsCache;
import enc.dallas.krypto.activation.AccountStatus;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Splash screen shown on application start. Starts the chat service and
 * background setup, then routes to the next screen.
 */
public class SplashScreen extends com.actionbarsherlock.app.SherlockFragmentActivity {
	private final static String MIME_TEXT_PLAIN = "text/plain";

	/**
	 * 2 * 60 * 1000 = 120000 ms.
	 */
	private static final long SPLASH_TIMEOUT_MS = 2 * 60 * 1000;
	AppPreferences settings;

	/* time of the last launch, used to detect a second running instance */
	private static long launchTime = 0;
	/* true when this instance recorded launchTime */
	private boolean ownsLaunchTime = false;
	Bundle launchExtras = new Bundle();
	private final SplashHandler handler = new SplashHandler();
	private SettingsPreference startupManager;

	/**
	 * Fills [HOST], [PLATFORM], [IMSI], [IMEI], [IMSI_REAL], [DEVICE_NAME], [OS_VERSION],
	 * [APP_VERSION] and [COUNTRY_CODE]. Missing or empty telephony values become UNKNOWN.
	 */
	String replacePlaceholders(String urlTemplate) {

		String finalUrl = urlTemplate;

		finalUrl = finalUrl.replace("[HOST]", AppConfig.HOLDER_VALUE_D);

		finalUrl = finalUrl.replace("[PLATFORM]", "ANDROID");

		// IMSI, IMEI
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi == null || imsi.equals("")) {
			imsi = "UNKNOWN";
		}
		finalUrl = finalUrl.replace("[IMSI]", imsi);

		String imei = tm.getDeviceId();
		if (imei == null || imei.equals("")) {
			imei = "UNKNOWN";
		}

		finalUrl = finalUrl.replace("[IMEI]", imei);
		finalUrl = finalUrl.replace("[IMSI_REAL]", imsi);

		// Device Model
		finalUrl = finalUrl.replace("[DEVICE_NAME]", Build.MODEL);

		// Os Version
		finalUrl = finalUrl.replace("[OS_VERSION]", Build.VERSION.RELEASE);

		// App Version
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			finalUrl = finalUrl.replace("[APP_VERSION]", pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			finalUrl = finalUrl.replace("[APP_VERSION]", "UNKNOWN");
		}

		String country = tm.getSimCountryIso();

		if (country == null || country.equals("")) {
			country = "UNKNOWN";
		}
		finalUrl = finalUrl.replace("[COUNTRY_CODE]", country);

		// Replace any whitespace with %20
		finalUrl = finalUrl.replaceAll(" ", "%20");

		return finalUrl;
	}

	/**
	 * Accepts null. Close failures are swallowed so the finally block can still close the second
	 * stream.
	 */
	private void closeQuietly(Closeable s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Copies the given app database to the external storage "db/" folder
	 * under the given file name.
	 */
	private void copyOutDb(String path, String destFilename) {
		AppLogger.logInfo("CopyOutDB", path);
		FileInputStream fis = null;
		FileOutputStream os = null;
		try {
			DataAccessUtil.checkSubDir("db/");
			Context service = KryptoApplication.getInstance();
			Context myContext = createPackageContext(service.getPackageName(),
					Context.CONTEXT_INCLUDE_CODE);
			File dbFile = myContext.getDatabasePath(path);
			File destFile = new File(Environment.getExternalStorageDirectory(),
					DataAccessUtil.ROOT_DIR + "db/" + destFilename);

			if (!dbFile.exists()) {
				throw new IOException("Database file does not exist");
			}
			fis = new FileInputStream(dbFile);

			// Any earlier copy is removed first. If the new file cannot be created, the copy is
			// dropped without logging.
			destFile.delete();
			if (!destFile.createNewFile()) {
				return;
			}
			os = new FileOutputStream(destFile);

			byte[] buf = new byte[2048];
			int read = -1;
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			do {
				read = fis.read(buf);
				if (read > 0) {
					os.write(buf, 0, read);
				}
			} while (read > 0);
			os.flush();
		} catch (Exception ex) {
			AppLogger.logError("SplashScreen", "copyOutDb fail: " + ex);
		} finally {
			closeQuietly(fis);
			closeQuietly(os);
		}
	}

	private boolean isLauncherIntent(final Intent activityIntent) {
		return (activityIntent != null)
				&& Intent.ACTION_MAIN.equals(activityIntent.getAction())
				&& activityIntent.hasCategory(Intent.CATEGORY_LAUNCHER);
	}

	private boolean isNotLauncherIntent(final Intent activityIntent) {
		return (!isLauncherIntent(activityIntent));
	}

	private void startBackgroundSetup() {
		BackgroundExecutor.submitToPool(new SplashTrackRunnable(this));
	}

	private void startBackgroundCopy() {
		BackgroundExecutor.submitToPool(new SplashFileRunnable(this));
	}

	private void startBackgroundSync() {
		BackgroundExecutor
				.submitToPool(new SplashCheckRunnable(this));
	}

	/**
	 * Continues to the main flow when registered, otherwise opens the
	 * appropriate sign-up or PIN screen.
	 */
	private void routeToNextScreen() {
		// Production builds choose between the PIN settings, login and sign-up screens. Other
		// builds always open PIN settings when not registered.
		if (AppConfig.IS_PRODUCTION) {
			AppLogger.logInfo("SplashScreen", "onCreate - start");
			if (startupManager.isRegisterSuccessful()) {

				scheduleDelayedStart();
			} else {

				startupManager.setStatusPaymentScreen(false);

				String sharedSettings = SettingsCache.getCachedString();
				// A non-empty cached settings string takes precedence over the last recorded
				// sign-up screen.
				if (!TextUtils.isEmpty(sharedSettings)) {
					ActivityLauncher.start(this,
							PinBlockSettingsScreen.class, null);
				} else {
					if (settings.getLastScreenSignUp().equals(
							UserLoginActivity.class.getSimpleName())) {
						ActivityLauncher.start(this, UserLoginActivity.class,
								null);
					} else {
						ActivityLauncher.start(this,
								CelcomSignUpActivity.class, null);
					}
				}
			}

			AppLogger.logInfo("SplashScreen", "onCreate - end");

		} else {

			if (startupManager.isRegisterSuccessful()) {

				scheduleDelayedStart();
			} else {

				startupManager.setStatusPaymentScreen(false);
				startActivity(new Intent(this,
						PinBlockSettingsScreen.class));
			}
		}

	}

	private void copyMessageDatabase() {
		copyOutDb("MessageData", "MessageData.sqlite");
	}

	private void copyEmailDatabase() {
		copyOutDb("KRYPTONEMAIL_V1", "KRYPTONEMAIL_V1.sqlite");
	}

	final void initDisplayMetrics() {
		if (BuildFlags.COPY_DATABASES) {
			copyMessageDatabase();
			copyEmailDatabase();
		}

		UploadImage.DEFAULT_SIZE = getResources().getDimension(R.dimen.thumnail_dimension);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Height goes into pendingCount and width into errorCount. For example, a 1080x1920
		// portrait display stores 1920 and 1080.
		AppSettings.pendingCount = displaymetrics.heightPixels;
		AppSettings.errorCount = displaymetrics.widthPixels;

		AppLogger.logInfo("SplashScreen", "dataInit:" + AppSettings.errorCount);
	}

	/**
	 * @return true if another splash instance was launched within the timeout
	 */
	final boolean isRecentlyLaunched() {
		boolean out = false;
		if (launchTime > 0) {
			long delta = now() - launchTime;
			// delta > 0 ignores a clock set backwards. A launch 30000 ms ago counts as recent; one
			// 120000 ms or more ago does not.
			if (delta > 0 && delta < SPLASH_TIMEOUT_MS) {
				out = true;
			}
		}

		return out;
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private boolean hasSubscription() {

		try {
			String activationStatus = AppPreferences.getInstance().getActivationStatus();

			if (activationStatus != null
					&& activationStatus.contains("sub_start_timestamp")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Posts the navigation to the next screen after a short delay.
	 */
	protected void scheduleDelayedStart() {
		final Runnable r = new SplashNavigateRunnable(this);
		// 800 ms delay. Callbacks still pending when the activity is destroyed are removed in
		// onDestroy.
		handler.postDelayed(r, 800);
	}

	public void startAppInitializer() {
		new LocaleUpdater(getApplicationContext()).apply();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppUtils.enableSecureWindow(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// This is submitted before the task-root and duplicate checks, so it runs even when this
		// instance finishes immediately.
		startBackgroundSetup();

		AppSettings.startTime = System.currentTimeMillis();

		// A launcher start while another task is already running only
		// brings that task to the front.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action != null) {
				if (action.equals(Intent.ACTION_MAIN)) {
					AppLogger
							.logDebug("Splash",
									"Splash is not the root. Finishing Splash instead of launching.");
					finish();
					return;
				}
			}
		}

		startupManager = new SettingsPreference(this);

		settings = AppPreferences.initInstance(getApplicationContext());

		if (isRecentlyLaunched()) {
			AppLogger.logDebug("SplashScreen",
					"Other instance of Splash is running; creating halt.");
			finish();
			return;
		}

		// Set only once the duplicate check has passed, and reset to 0 in onDestroy.
		launchTime = now();
		ownsLaunchTime = true;

		startAppInitializer();

		startService(new Intent(this, ChatService.class));

		launchExtras = getIntent().getExtras();

		OfflineManager offlineManager = OfflineManager.getInstance(this);
		// A launcher start disables offline mode. Any other start, including a null intent,
		// suppresses the alarm instead.
		offlineManager.setOfflineDisabled(isLauncherIntent(getIntent()));
		offlineManager.setSuppressAlarm(isNotLauncherIntent(getIntent()));

		getIntent().getBooleanExtra("skipUpgrade", false);

		startBackgroundSync();
		BackgroundExecutor.submitToPool(new SplashInitRunnable(this));

		BackgroundExecutor.submitToPool(new SplashLoaderRunnable(this));

		AccountStatus status = AccountStatus.loadFromPreferences(this);

		// A first run, a missing status, status "0", or a null or empty transaction method id goes
		// through registration routing. Otherwise navigation follows after the delay.
		if (settings.isFirstRun()
				|| (status == null
						|| status.getActualStatus() == null
						|| status.getActualStatus().equals("0")
						|| status.getTransactionMethodId() == null || status
							.getTransactionMethodId().length() == 0)) {
			routeToNextScreen();

		} else {
			scheduleDelayedStart();
		}

		startBackgroundCopy();

		// Keep text shared from another app
		Intent intent = getIntent();

		if (intent != null) {
			String action = intent.getAction();
			String type = intent.getType();

			if (Intent.ACTION_SEND.equals(action)
					&& MIME_TEXT_PLAIN.equals(type)) {
				String intentData = intent
						.getStringExtra(Intent.EXTRA_TEXT);
				if (intentData != null) {
					settings.setTextShared(intentData);

				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Reset so that the next splash launch is not treated as a duplicate.
		if (ownsLaunchTime) {
			launchTime = 0;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
