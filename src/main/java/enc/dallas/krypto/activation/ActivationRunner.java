/*
 * Runs one account-activation action on a background thread and reports the outcome through
 * overridable hooks. A caller builds it with an activity and an action, sets the code or
 * credentials the action needs, then calls start2. run dispatches on the action to a helper that
 * calls ActivationUtility and then invokes onActivated or onError, which are empty here so
 * subclasses supply the behavior. The CHECK action can instead route to the payment, force-update
 * or sign-up screens. expiredState is static, so all instances and launchPaymentScreen share it.
 */
package enc.dallas.krypto.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.celcom.ActivityLauncher;
import com.rensario.encchat.celcom.CelcomSignUpActivity;
import com.rensario.encchat.ui.screen.PinBlockSettingsScreen;

public class ActivationRunner implements Runnable {
	protected ActivationCallback callback;
	public ActivationAction action = null;
	private String kryptoCode = null, token = null, username = null,
			password = null;
	public boolean active = false;
	/**
	 * Read as 1 meaning expired when building the payment screen; the CHECK action resets it to 0
	 * on an OK status.
	 */
	public static int expiredState = 0;
	/**
	 * KRYPTOCODE and FREETRIAL create this only when it is null, so a preset utility is reused;
	 * CHECK, LOGIN and GET_ACCOUNT_INFO always replace it, and getPaymentUrl returns null until
	 * one exists.
	 */
	public ActivationUtility client;
	Activity activity;

	public ActivationRunner(Activity activity, ActivationAction action) {
		this.activity = activity;
		this.action = action;
	}

	/**
	 * Builds its own utility to get the account key, so it can be called from any activity without
	 * a runner instance.
	 */
	public static void launchPaymentScreen(Activity activity) {
		String url = new ActivationUtility(activity).getAccountKey();
		AppLogger.logInfo("ActivationThread", "goToPaymentScreen:" + url);
		Intent intent = new Intent(activity, PaymentScreenFragment.class);
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putBoolean("IS_EXPIRED", (1 == expiredState));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * An expired account also finishes the calling activity once the payment screen has been
	 * started.
	 */
	private void showPaymentScreen(String url, boolean isExpired) {
		AppLogger.logInfo("ActivationThread", "goToPaymentScreen:" + url);
		Intent intent = new Intent(activity, PaymentScreenFragment.class);
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putBoolean("IS_EXPIRED", isExpired);
		intent.putExtras(bundle);
		if (PinBlockSettingsScreen.active) {
			// FLAG_ACTIVITY_NO_ANIMATION
			intent.addFlags(65536);
		}
		activity.startActivity(intent);
		// The PIN lock screen is started after the payment screen so that REORDER_TO_FRONT puts it
		// back on top, with KEEP_STATE passed along.
		if (PinBlockSettingsScreen.active) {
			Bundle b = new Bundle();
			b.putBoolean("KEEP_STATE", true);
			b.putString("AUTHEN", "SCREEN_LOCK");

			// FLAG_ACTIVITY_NO_ANIMATION | FLAG_ACTIVITY_REORDER_TO_FRONT
			ActivityLauncher.start(activity, PinBlockSettingsScreen.class, b,
					196608);
		}
		if (isExpired) {
			activity.finish();
		}
	}

	private void runKryptoCodeActivation(String kryptoCode) {
		AppLogger.logInfo("ActivationThread", "run_kryptoCodeActivation:"
				+ kryptoCode);
		if (client == null) {
			client = new ActivationUtility(activity);
		}
		int result = client.activateWithKryptoCode(kryptoCode);

		if (result == 0) {
			onActivated();
		} else
			onError(result);
	}

	/**
	 * Success depends only on unlinkAccount returning true; failure is reported as 9100, the same
	 * code the account info check reports when offline.
	 */
	private void runUploadPassCode() {
		if (new ActivationUtility(activity).unlinkAccount()) {
			onActivated();
		} else
			onError(9100);
	}

	private void runAccountInfoCheck() {
		AppLogger.logInfo("ActivationThread", "run_check");
		client = new ActivationUtility(activity);
		// Without network the status is not updated, onActivated is skipped and 9100 goes to
		// onError.
		if (client.isNetworkAvailable()) {
			client.updateAccountStatus(true);
			onActivated();
		} else {
			onError(9100);
		}
	}

	private void runLogin() {
		AppLogger.logInfo("ActivationThread", "run_login:" + username);
		client = new ActivationUtility(activity);
		int result = client.login(username, password);
		// Both 0 and 1000 from login count as success; any other value is passed to onError
		// unchanged.
		if ((result == 1000) || (result == 0))
			onActivated();
		else
			onError(result);
		AppLogger.logInfo("ActivationThread", "run_login-end");
	}

	private void runCheck() {
		AppLogger.logInfo("ActivationThread", "run_check");
		client = new ActivationUtility(activity);

		// The callback fires only after an online status update; when offline it is never called,
		// but the status switch below still runs.
		if (client.isNetworkAvailable()) {
			client.updateAccountStatus(false);
			if (callback != null) {
				callback.onComplete();
			}
		}
		// This switch runs whether or not the update above happened; any status not listed here
		// opens the sign-up screen.
		switch (client.checkOfflineStatus()) {
		case OK:
			expiredState = 0;
			onActivated();
			break;
		// A terminated account only has XMPP login turned off in preferences; neither hook is
		// called.
		case NOK_TERMINATED:
			AppPreferences.initInstance(activity).setLogInToXmpp(false);
			break;
		case NOK_EXPIRED:
			showPaymentScreen(client.getAccountKey(), true);
			break;
		case NOK_PAYMENTINCOMPLETE:
			// The toast is posted to the UI thread because this method runs on the worker thread
			// started by start2.
			activity.runOnUiThread(new PaymentIncompleteNotifier(this));
			showPaymentScreen(client.getAccountKey(), false);
			break;
		case FORCE_UPDATE:
			goToForceUpdate();
			break;

		default:
			goToSignUp();
		}
	}

	/**
	 * Empty hook for subclasses; it receives the utility's raw result code or 9100 and runs on the
	 * same thread as run.
	 */
	public void onError(int errorCode) {
	}

	private void runFreeTrial() {
		AppLogger.logInfo("ActivationThread", "run_freeTrial()");
		if (client == null)
			client = new ActivationUtility(activity);
		AppLogger.logInfo("ActivationThread", "run_freeTrial():" + client);
		int result = client.initAccount();

		if (result == 0)
			onActivated();
		else
			onError(result);
	}

	/**
	 * The dialog is posted to the UI thread only while the activity is still alive; otherwise
	 * nothing is shown.
	 */
	private void goToForceUpdate() {
		AppLogger.logInfo("ActivationThread", "goToForceUpdate");
		if (Validator.isActivityAlive(activity))
			activity.runOnUiThread(new ForceUpdateDialogTask(this));
	}

	/**
	 * Empty hook for subclasses, called on whichever thread executes run, which is the worker
	 * thread when started through start2, so UI work must be posted.
	 */
	public void onActivated() {
	}

	private void goToSignUp() {
		Intent intent = new Intent(activity, CelcomSignUpActivity.class);
		activity.startActivity(intent);
	}

	public void setCallback(ActivationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Must be set before start2; the KRYPTOCODE action reads it when run executes.
	 */
	public void setKryptoCode(String code) {
		this.kryptoCode = code;
	}

	/**
	 * Read by the LOGIN action; set these before start2.
	 */
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Each call starts a new thread over the same runner fields, so calling it twice runs the
	 * action twice on shared state.
	 */
	public void start2() {
		new Thread(this).start();
	}

	protected String getPaymentUrl() {
		return (this.client != null) ? this.client.getAccountKey() : null;
	}

	@Override
	public void run() {
		switch (action) {
		case CHECK:
			runCheck();
			break;
		case LOGIN:
			runLogin();
			break;
		case FREETRIAL:
			runFreeTrial();
			break;
		case KRYPTOCODE:
			runKryptoCodeActivation(kryptoCode);
			break;
		case GET_ACCOUNT_INFO:
			runAccountInfoCheck();
			break;
		case UPLOAD_PASS_CODE:
			runUploadPassCode();
			break;
		}
	}

}
