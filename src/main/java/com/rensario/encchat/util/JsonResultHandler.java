package com.rensario.encchat.util;

import android.app.Activity;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.utils.MaintenanceChecker;

import enc.dallas.krypto.activation.ActivationUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps one server reply; STATUS_CODE and STATUS_MSG are read only once, in the constructor.
 */
public class JsonResultHandler {
	// Status Codes
	public static final int
			STATUS_MAINTENANCE = -2,
			STATUS_1000 = 1000,
			STATUS_2002 = 2002,
			STATUS_2010= 2010,
			STATUS_6001 = 6001,
			STATUS_6002 = 6002,
			STATUS_9001 = 9001,
			STATUS_9003 = 9003,
			STATUS_9004 = 9004,
			STATUS_4112 = 4112,
			STATUS_4017 = 4017,
			STATUS_4036 = 4036,
			STATUS_4050 = 4050,
			STATUS_4110 = 4110,
			STATUS_8115= 8115,
			STATUS_25776 = 25776,
			STATUS_0 = 0,
			STATUS_CODE_0 = 0,
			STATUS_1 = 1,
			STATUS_2 = 2,
			STATUS_99 = 99,
			STATUS_CODE_1000 = 1000,
			STATUS_4001 = 4001,
			STATUS_4016 = 4016,
			STATUS_4021 = 4021,
			STATUS_4094 = 4094,
			STATUS_4113 = 4113,
			STATUS_6004 = 6004,
			STATUS_CODE_9004 = 9004,
			STATUS_9066 = 9066,
			STATUS_9085 = 9085,
			STATUS_9100 = 9100;

	public static final String
			RESULT_KEY = "resultKey",
			MUC_CREATE_SUCCESS_MEMBER = "MUCCREATESUCCESSMEMBER",
			MUC_CREATE_FAIL_MEMBER = "MUCCREATEFAILMEMBER",
			KEY_RESULT = "RESULT",
			KEY_ACCOUNT = "ACCOUNT",
			KEY_APP_VERSION = "APP_VERSION";

	private static final String TAG = "Jz_jsonResultHandler";

	private int statusCode = 0;
	String statusMessage = null;
	public JSONObject json = null;

	public JsonResultHandler(String result) {
		try {

			// A null reply becomes an empty object, so the status falls back to -2
			// (STATUS_MAINTENANCE) with an empty message.
			if (result == null) {
				json = new JSONObject();
			} else {
				json = new JSONObject(result);
			}
			parseStatus();
		} catch (Exception e) {
			json = new JSONObject();
			AppLogger.logError(
					"Jz_jsonResultHandler",
					"Constructor:e:" + e);
			statusCode = STATUS_MAINTENANCE;
			statusMessage = KryptoApplication
					.getInstance().getResources()
					.getString(R.string.no_connection);
		}
	}

	private void parseStatus() {
		int retVal = 0;
		// A missing STATUS_CODE gives -2; a non-numeric one gives 0, which secure mode counts as
		// success.
		String statusCodeStr = json.optString(
				"STATUS_CODE", String.valueOf(-2));
		try {
			retVal = Integer.parseInt(statusCodeStr);
		} catch (Exception e) {
			AppLogger.logError(
					"Jz_jsonResultHandler", "init:e:"
							+ e);
		}
		statusCode = retVal;

		statusMessage = json.optString("STATUS_MSG", "");
	}

	/**
	 * Returns the string corresponding to the name passed as parameter. If no
	 * value exists for the name then the default value passed as parameter is
	 * returned.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return string value
	 */
	public String getString(String name, String defaultValue) {
		return json.optString(name, defaultValue);
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * Returns the json corresponding to the name passed as parameter. If no
	 * object exists for the name then null is returned.
	 * 
	 * @param name
	 * @return JSONObject value
	 */

	public JSONObject getJsonObject(String name) {
		return json.optJSONObject(name);
	}

	/**
	 *
	 * Status code 1000 is treated as success, and 0 as well in secure mode.
	 *
	 * @return true if error is shown
	 */
	public boolean showErrorIfAny(Activity activity) {
		// check result code if it's an error
		boolean retVal = false;
		if (statusCode != STATUS_1000
				&& (!AppConfig.IS_SECURE_MODE || !(statusCode == 0 || statusCode == STATUS_1000))) {
			// show error dialog
			if (Validator.isActivityAlive(activity)) {
				activity.runOnUiThread(new ErrorDialogRunnable(
						JsonResultHandler.this, activity));
			}
			retVal = true;
		}
		return retVal;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the Json array corresponding to the name passed as parameter.
	 * 
	 * If no array exists for the name, null is returned.
	 * 
	 * @param name
	 * @return JSONArray value
	 */
	public JSONArray getJsonArray(String name) {
		return json.optJSONArray(name);
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Returns the boolean corresponding to the name passed as parameter. If no
	 * value exists for the name then returns False.
	 * 
	 * @param name
	 * @return boolean value
	 */
	public boolean getBoolean(String name) {
		return json.optBoolean(name);
	}

	public String describe() {
		return getStatusCode() + ":" + getStatusMessage();
	}

	/**
	 * Runs handleError, with all its side effects, on every call.
	 */
	public boolean hasError() {
		return handleError();
	}

	/**
	 * Only 4005, 20005, 9031 and 9032 are retryable; 9031 and 9032 also call
	 * XmppTokenProvider.resetCache.
	 */
	public boolean isRetryable() {
		boolean isRetryable = true;
		switch (statusCode) {
			case 2003:
				isRetryable = false;
				break;
			case 4005 :
			case 20005 : {
				break;
			}
			case 9031 :
			case 9032 : {
				XmppTokenProvider.resetCache();
				break;
			}
			case 16004:
				isRetryable = false;
				break;
			default:
				isRetryable = false;
				break;
		}
		return isRetryable;
	}

	public boolean handleError() {
		boolean isError = true;
		// Besides the success codes, 1, 2 and 99 are never errors here. Every other code is logged
		// after its own action: -2 runs a MaintenanceChecker, 9031 and 9032 reset
		// XmppTokenProvider, and 4110 marks the mobile invalid.
		if (statusCode != STATUS_1000
				&& (!AppConfig.IS_SECURE_MODE || statusCode != 0 && statusCode != STATUS_1000)
				&& statusCode != 1 && statusCode != 2 && statusCode != 99) {
			switch (statusCode) {
				case STATUS_MAINTENANCE: {
					// maintenance
					MaintenanceChecker checker = new MaintenanceChecker();
					checker.check();
					break;
				}
				case 9031 :
				case 9032 : {
					XmppTokenProvider.resetCache();
					break;
				}
				case 4110: {
					ActivationUtility.markMobileInvalid();
					break;
				}
				default : {
					// other errors
				} // end of default
			}
			AppLogger.logError(
					"Jz_jsonResultHandler",
					"Class(Jz_jsonResultHandler) - Method(handleError) - Line(161): statusCode: "
							+ statusCode + ", statusMsg: "
							+ statusMessage);
		} else {
			isError = false;
		}
		return isError;
	}
}
