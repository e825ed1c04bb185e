/*
 * Runs a test purchase screen whose uif_buy methods launch fixed or typed-in product ids as
 * one-time or subscription purchases. onCreate fills editText2 with the configured verification
 * URL and starts billing setup, and the listener fields receive the results. consumeOrRetry
 * consumes a purchase only after canConsume accepts it. canConsume fills that URL's placeholders,
 * posts it and shows the reply. setProcessReady manages the shared loading screen, and error
 * popups are posted to the UI thread.
 */
package com.rensario.pro.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IabActivity extends Activity {
	/**
	 * Keeps the non-null purchases that canConsume accepts, in order, with one post each. If any
	 * is refused, one popup follows the loop.
	 */
	List<Purchase> filterConsumable(List<Purchase> purchaseList) {
		ArrayList<Purchase> consumables = new ArrayList<Purchase>();
		boolean hasExistedPurchase = false;
		for (Purchase purchase : purchaseList) {
			if (purchase != null) {
				if (!canConsume(purchase)) {
					hasExistedPurchase = true;
				} else {
					consumables.add(purchase);
				}
			}
		}
		if (hasExistedPurchase) {
			displayPopupError();
			AppLogger.logInfo("IabActivity", "333333333333333333");
		}
		return consumables;
	}

	String pendingSku;

	/**
	 * On acceptance the consume result goes to consumeListener. A refused purchase gets the popup
	 * and stays unconsumed.
	 */
	void consumeOrRetry(Purchase purchase) {
		boolean validPurchase = canConsume(purchase);
		if (validPurchase) {
			billingHelper.consumeAsync(purchase, consumeListener);
		} else {
			displayPopupError();
			AppLogger.logInfo("IabActivity", "11111111111111111");
		}
	}

	/**
	 * false creates one cancelable LoadingScreen on first use and reuses it after that. true
	 * dismisses it only if one exists. All dialog work runs through runOnUiThread.
	 */
	void setProcessReady(boolean ready) {
		processReady = ready;
		if (ready) {
			if (progressDialog != null)
				this.runOnUiThread(new IabDismissRunnable(this));
		} else {
			if (progressDialog == null) {
				progressDialog = new LoadingScreen(this);
				progressDialog.enableCancel();
			}

			if (progressDialog != null)
				this.runOnUiThread(new IabFallbackRunnable(this));
		}
	}

	private String getPublicKey() {
		String data = "IAB_PUBLIC_KEY_PLACEHOLDER";

		return data;
	}

	/**
	 * The salt is the prefix of CONFIRM_IAP_URL that is as long as CONFIRM_IAP_PATH. If the path
	 * is longer, substring throws, data stays empty, and only the country code is returned.
	 * Otherwise the joined text is hashed with md5Hex seven times, each round over the previous
	 * hex, and the country code is put in front.
	 */
	private String getPayload(String productID) {
		String data = "";
		AppPreferences pref = AppPreferences.initInstance(this);
		String countryCode = pref.getCountryCode();
		try {
			String serverpass = pref.getSessionPassword();
			String endpointSalt = AppConfig.CONFIRM_IAP_URL.substring(0, AppConfig.CONFIRM_IAP_PATH.length());
			AppLogger.logInfo("IabActivity", "getPayload:salt:" + endpointSalt);

			String md5 = endpointSalt + serverpass;
			md5 += getPackageName();
			String pubKey = getPublicKey();
			md5 += pubKey;
			md5 += countryCode + productID;
			data = md5;

			final int hashedCount = 7;
			for (int idx = 0; idx < hashedCount; idx++) {
				data = com.rensario.encchat.app.AppUtils.md5Hex(data);
				AppLogger.logInfo("IabActivity", "getPayload:md5:" + data);
			}

			AppLogger.logInfo("IabActivity", "getPayload:md5:" + data);
		} catch (Exception e) {
			AppLogger.logError("IabActivity", "getPayload:e:" + e);
		}
		countryCode += data;
		return countryCode;
	}

	boolean processReady = false;

	BillingHelper billingHelper;
	PurchaseFinishedListener purchaseListener = new IabPurchaseListener(this);
	ConsumeFinishedListener consumeListener = new IabConsumeListener(this);
	QueryInventoryListener setupListener = new IabInventoryListener(this);
	ConsumeMultiFinishedListener inventoryListener = new IabConsumeMultiListener(this);

	com.rensario.encchat.ui.screen.LoadingScreen progressDialog;

	/**
	 * All five uif_buy flows share this code, and onActivityResult hands it back to billingHelper.
	 */
	static final int PURCHASE_REQUEST_CODE = 10001;

	/**
	 * The text in editText2 replaces the configured URL that was read just before; onCreate fills
	 * that field with the same URL. Each placeholder gets its UTF-8 URL-encoded value, and if one
	 * encoding throws, the later placeholders stay as they are. The acceptance rule: an error-free
	 * reply or status 9085 gives true, and a null reply or any other error gives false.
	 */
	private boolean canConsume(Purchase purchase) {
		AppLogger.logInfo("IabActivity", "isCanConsume:purchase:" + purchase);
		String verificationUrl = AppConfig.CONFIRM_IAP_URL;
		verificationUrl = ((EditText) findViewById(R.id.editText2)).getText().toString();
		// Queues IabPurchaseRunnable for this purchase on the UI thread before the request is
		// sent.
		runOnUiThread(new IabPurchaseRunnable(this, purchase));
		DateFormat.getDateTimeInstance().format(new Date());
		try {
			// If getCurrentJid returns null, encode throws here and every replacement below is
			// skipped.
			verificationUrl = verificationUrl.replace("[JID]", URLEncoder.encode(ChatService.getCurrentJid(), "UTF-8"));
			verificationUrl = verificationUrl.replace("[PLATFORM]", URLEncoder.encode("ANDROID", "UTF-8"));
			verificationUrl = verificationUrl.replace("[ORDERID]", URLEncoder.encode(purchase.getOrderId(), "UTF-8"));
			verificationUrl = verificationUrl.replace("[PACKAGENAME]", URLEncoder.encode(getPackageName(), "UTF-8"));
			verificationUrl = verificationUrl.replace("[PRODUCTID]", URLEncoder.encode(purchase.getProductId(), "UTF-8"));
			verificationUrl = verificationUrl.replace("[PURCHASETIME]", URLEncoder.encode(purchase.getPurchaseTime() + "", "UTF-8"));
			verificationUrl = verificationUrl.replace("[PURCHASETOKEN]", URLEncoder.encode(purchase.getPurchaseToken(), "UTF-8"));
		} catch (Exception e) {
			AppLogger.logError("IabActivity", "isCanConsume:encode:e:" + e);
		}

		CustomHttpClient httpClient = new CustomHttpClient();
		// The literal "[TOKEN]" is passed as the second argument, and the reply is then queued for
		// display on the UI thread.
		String ret = httpClient.postSimpleWithRetry(verificationUrl, "[TOKEN]", this, true);
		if (ret != null) {
			runOnUiThread(new IabResponseRunnable(this, ret));
		}
		if (ret != null) {
			JsonResultHandler jzHandler = new JsonResultHandler(ret);
			AppLogger.logInfo("IabActivity", "confirmationBeforeConsume_noThread:jzHandler:" + jzHandler.hasError());
			AppLogger.logInfo("IabActivity", "confirmationBeforeConsume_noThread:result:" + ret);
			if (!jzHandler.hasError()) {
				try {
					AppLogger.logInfo("IabActivity", "isCanConsume:" + jzHandler.json);
				} catch (Exception e) {
					AppLogger.logError("IabActivity", "isCanConsume:e:" + e);
				}
				return true;
			} else if (jzHandler.getStatusCode() == 9085) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posting to the UI thread lets callers on any thread use this.
	 */
	final void displayPopupError() {
		AppLogger.logInfo("IabActivity", "displayPopupError");
		this.runOnUiThread(new IabErrorPopupRunnable(this));
	}

	void complain(String message) {
		AppLogger.logInfo("IabActivity", "complain:message:" + message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.logInfo("IabActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Results the helper does not claim fall through to the default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iapscreen);
		// Shows the cancelable loading screen before the helper is built and setup begins.
		setProcessReady(false);
		billingHelper = new BillingHelper(this, getPublicKey());

		billingHelper.enableDebugLogging(true);
		((EditText) findViewById(R.id.editText2)).setText("" + AppConfig.CONFIRM_IAP_URL);
		// editText2, filled on the line above, is the URL template that canConsume reads.
		startSetup();
	}

	private void startSetup() {
		billingHelper.startSetup(new IabSetupListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onActivityStart in onResume, so OfflineManager sees every pause and resume.
		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Launches the one-time flow for the fixed id test_lifetime with its own payload. Exceptions
	 * are only logged.
	 */
	public void uif_buy1(View V) {
		AppLogger.logInfo("IabActivity", "uif_buy1");
		OfflineManager.setLongDelay();
		try {
			billingHelper.launchPurchaseFlow(this, "test_lifetime", PURCHASE_REQUEST_CODE, purchaseListener, getPayload("test_lifetime"));
		} catch (Exception e) {
			AppLogger.logError("JuzCoins", "performPurchaseAction_noThread:e:" + e);
		}
	}

	/**
	 * Like uif_buy1, but for test_sub_3month, and it also uses launchPurchaseFlow.
	 */
	public void uif_buy2(View V) {
		OfflineManager.setLongDelay();
		try {
			billingHelper.launchPurchaseFlow(this, "test_sub_3month", PURCHASE_REQUEST_CODE, purchaseListener, getPayload("test_sub_3month"));
		} catch (Exception e) {
			AppLogger.logError("JuzCoins", "performPurchaseAction_noThread:e:" + e);
		}
	}

	/**
	 * Like uif_buy1, but for test_sub_12months, and it also uses launchPurchaseFlow.
	 */
	public void uif_buy3(View V) {
		OfflineManager.setLongDelay();
		try {
			billingHelper.launchPurchaseFlow(this, "test_sub_12months", PURCHASE_REQUEST_CODE, purchaseListener, getPayload("test_sub_12months"));
		} catch (Exception e) {
			AppLogger.logError("JuzCoins", "performPurchaseAction_noThread:e:" + e);
		}
	}

	/**
	 * Reads the id typed into editText1, shows it in a toast, then launches the one-time flow. The
	 * payload is computed from the typed id, even when the field is empty.
	 */
	public void uif_buy4(View V) {
		OfflineManager.setLongDelay();
		try {
			String pid = ((TextView) findViewById(R.id.editText1)).getText().toString();
			Toast.makeText(this, pid, Toast.LENGTH_SHORT).show();
			billingHelper.launchPurchaseFlow(this, pid, PURCHASE_REQUEST_CODE, purchaseListener, getPayload(pid));
		} catch (Exception e) {
			AppLogger.logError("JuzCoins", "performPurchaseAction_noThread:e:" + e);
		}
	}

	/**
	 * Like uif_buy4, but it launches the subscription flow for the typed id.
	 */
	public void uif_buy5(View V) {
		OfflineManager.setLongDelay();
		try {
			String pid = ((TextView) findViewById(R.id.editText1)).getText().toString();
			Toast.makeText(this, pid, Toast.LENGTH_SHORT).show();
			billingHelper.launchSubscriptionPurchaseFlow(this, pid, PURCHASE_REQUEST_CODE, purchaseListener, getPayload(pid));
		} catch (Exception e) {
			AppLogger.logError("JuzCoins", "performPurchaseAction_noThread:e:" + e);
		}
	}

}
