/*
 * Account setup helpers. Static methods store the user's passcode, read SIM details and show the
 * resend-limit dialog. An instance holds a Context and an optional ProfileListener, which
 * FreeTrialCallback and UploadPassCodeCallback notify. Call setListener before startFreeTrial or
 * startUploadPassCode to receive the outcome, and clearListener to drop the listener.
 */
package com.rensario.encchat.celcom;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationUtility;

public class CelcomProfileHelper {
	
	public static final int FREE_TRIAL_REQUEST_CODE = 6003;
	public static final int SIGN_UP_REQUEST_CODE = 6005;
	
	private static final String TAG = "CelcomProfileUtils";
	
	Context context;
	ProfileListener listener;
	
	public CelcomProfileHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Stores the SHA-256 hex digest of the code in preferences and gives the raw code to
	 * KeyManager as the user password, so both hold the same code.
	 */
	public static void saveProfile(Context c, String code) {
        AppPreferences pref = AppPreferences.initInstance(c);
        pref.setBlockPinSatay(CryptoUtils.sha256Hex(code));
        KeyManager.setUserPassword(c, code);
    }
	
	public static void showResendExceeded(BaseActivity activity) {
        Validator.showDialog(activity, R.string.dg_content_code_resend_exceeded_try);
    }
	
	// The SIM state is queried but not evaluated; the check always passes.
	public static boolean checkSimState(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getSimState();
        return true;
    }
	
	public static String getSimSerial(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when the telephony service is not available.
        return telephonyManager != null ? telephonyManager.getSimSerialNumber() : "";
    }
	
	/**
	 * Calls ActivationUtility.refreshAccount and maps its boolean result to onSuccess or
	 * onFailure; with no listener set, the result is dropped.
	 */
	private void notifyListener() {
		ActivationUtility refresh = new ActivationUtility(context);
		if (refresh.refreshAccount()) {
			if (listener != null) {
				listener.onSuccess();
			}
		}
		else {
			if (listener != null) {
				listener.onFailure();
			}
		}
	}
	
	public void clearListener() {
		listener = null;
	}
	
	/**
	 * Starts an activation runner for the upload pass-code action; the outcome comes back through
	 * UploadPassCodeCallback.
	 */
	public void startUploadPassCode(Activity activity) {
		UploadPassCodeCallback uploadCallback = new UploadPassCodeCallback(this, activity, ActivationAction.UPLOAD_PASS_CODE);
		uploadCallback.start2();
	}
	
	public void setListener(ProfileListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Treats the number as valid when the display-name lookup response carries no error.
	 */
	public boolean isNumberValid(String msisdn) {
		String responseText = ServerApi.requestDisplayName(context, msisdn);
		JsonResultHandler handler = new JsonResultHandler(responseText);
		return (!handler.hasError());
	}
	
	/**
	 * Starts an activation runner for the free-trial action; the outcome comes back through
	 * FreeTrialCallback.
	 */
	public void startFreeTrial(Activity activity) {
		FreeTrialCallback trialCallback = new FreeTrialCallback(this, activity, ActivationAction.FREETRIAL);
		trialCallback.start2();
	}
}
