/*
 * Runs a purchase screen that shows a loading screen, starts a SkuFetchTask for the catalog, lists
 * the returned SKUs, and only then starts billing setup. performPurchase launches a one-time or
 * subscription flow with a hashed payload, and the result returns through onActivityResult to
 * billingHelper and the listener fields. canConsume asks the server about each purchase, and
 * filterConsumable keeps only the accepted ones. setProcessReady keeps processReady and the shared
 * progressDialog in step.
 */
package com.rensario.pro.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.ApiConstants;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.util.ArrayList;
import java.util.List;

public class Activation_IAP extends com.actionbarsherlock.app.SherlockFragmentActivity {
	/**
	 * Keeps the non-null purchases that canConsume accepts, in order, with one server call each.
	 * If any is refused, a single error popup follows the loop. Example: for three purchases with
	 * the second refused, the first and third come back with one popup. An empty list returns
	 * empty with no popup.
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
			AppLogger.logInfo("Activation_IAP", "confirmationBeforeConsume_noThread 2222");
			displayPopupError();
			AppLogger.logInfo("Activation_IAP", "11111111111111111");
		}
		return consumables;
	}

	/**
	 * Both branches use PURCHASE_REQUEST_CODE_ALT, so the result reaches billingHelper through
	 * onActivityResult. Any exception is only logged, including a null billingHelper after
	 * onDestroy.
	 */
	void performPurchase(Sku jCoinObj) {
		AppLogger.logInfo("Activation_IAP", "performPurchaseAction_noThread:jCoinObj:" + jCoinObj.toString() + ":" + billingHelper);
		OfflineManager.setLongDelay();
		try {
			String sku = jCoinObj.skuId;
			if (jCoinObj.isSubscription()) {
				billingHelper.launchSubscriptionPurchaseFlow(this, sku, PURCHASE_REQUEST_CODE_ALT, purchaseListener, getPayload(sku));
			} else {
				billingHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST_CODE_ALT, purchaseListener, getPayload(sku));
			}
		} catch (Exception e) {
			AppLogger.logError("Activation_IAP", "performPurchaseAction_noThread:e:" + e);
		}
	}

	private ListView itemList;
	private SkuAdapter itemAdapter;
	com.rensario.encchat.ui.screen.LoadingScreen progressDialog;
	private final int mode;
	public static final int PURCHASE_REQUEST_CODE = 723;
	/**
	 * Each listener is built once per activity and receives this activity.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new SkuItemClickListener(this);
	BillingHelper billingHelper;
	boolean processReady = false;
	static final int PURCHASE_REQUEST_CODE_ALT = 10001;
	PurchaseFinishedListener purchaseListener = new ActivationPurchaseListener(this);
	ConsumeFinishedListener consumeListener = new ActivationConsumeListener(this);
	QueryInventoryListener setupListener = new InventoryQueryListener(this);
	ConsumeMultiFinishedListener inventoryListener = new ConsumeMultiDoneListener(this);

	/** Menu items, save references here */
	public com.actionbarsherlock.view.MenuItem[] menuItems = new com.actionbarsherlock.view.MenuItem[1];

	public Activation_IAP() {
		this.mode = 1;

	}

	/**
	 * Starts a new thread on every call, so the caller returns at once, and two calls for one
	 * purchase start two threads.
	 */
	void consumePurchase(Purchase purchase) {
		Thread thread = new Thread(new PostPurchaseRunnable(this, purchase));
		thread.start();
	}

	/**
	 * This value goes to BillingHelper in onCreate and into every payload in getPayload, so
	 * changing it changes both.
	 */
	private static String getPublicKey() {
		String data = "ACTIVATION_IAP_PUBLIC_KEY_PLACEHOLDER";
		return data;
	}

	/**
	 * Returns true only for that literal, ignoring case. A null payload throws inside the try and
	 * gives false.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {

		try {
			String payload = p.getDeveloperPayload();
			AppLogger.logInfo("PaymentActivity", "verifyDelevoperPayload:payload:" + payload);

			if (payload.equalsIgnoreCase("thePayLoad")) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Sends the order id, package name, purchase time as decimal text, token and product id to the
	 * server. A null reply gives false. An error-free reply or status 9085 gives true, and any
	 * other error status gives false.
	 */
	boolean canConsume(Purchase purchase) {
		AppLogger.logInfo("Activation_IAP", "isCanConsume:purchase:" + purchase);
		long ts = purchase.getPurchaseTime();
		String token = purchase.getPurchaseToken();
		String ID = purchase.getOrderId();
		String resultJson = ServerApi.verifyPurchase(getApplicationContext(), ID, getPackageName(), ts + "", token, purchase.getProductId());
		if (resultJson != null) {
			JsonResultHandler jzHandler = new JsonResultHandler(resultJson);
			AppLogger.logInfo("Activation_IAP", "confirmationBeforeConsume_noThread:jzHandler:" + jzHandler.hasError());
			AppLogger.logInfo("Activation_IAP", "confirmationBeforeConsume_noThread:result:" + resultJson);
			if (!jzHandler.hasError()) {
				return true;
			} else if (jzHandler.getStatusCode() == 9085) {
				return true;
			}
		}
		return false;
	}

	void complain(String message) {
		AppLogger.logInfo("Activation_IAP", "complain:message:" + message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.logInfo("Activation_IAP", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Results the helper does not claim fall through to the default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);// 防止被截圖
		AppLogger.logInfo("Activation_IAP", "onCreate");

		setContentView(R.layout.activity_activation_purchase);
		com.actionbarsherlock.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setTitle(getResources().getString(R.string.ok_button_in_app_purchase));
		// Puts up the cancelable loading screen before anything is fetched. showItems clears it
		// only for a non-empty catalog.
		setProcessReady(false);
		billingHelper = new BillingHelper(this, Activation_IAP.this.getPublicKey());

		billingHelper.enableDebugLogging(true);

		Bundle extras = null;
		if (savedInstanceState == null) {
			extras = this.getIntent().getExtras();
		}
		/* Display the catalog */
		this.itemList = (ListView) this.findViewById(R.id.purchaseItemListView);

		// itemList is looked up before the fetch starts, so showItems can attach its adapter.
		new SkuFetchTask(this, this).execute(0);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Id 1 is the one onOptionsItemSelected answers with finish().
		this.menuItems[0] = menu.add(0, 1, 0, getResources().getString(R.string.ok_button_close));
		this.menuItems[0].setShowAsAction(6);
		this.menuItems[0].setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the helper stops a later showItems from starting setup on it. Failures while
		// disposing are ignored.
		try {
			if (billingHelper != null)
				billingHelper.dispose();
			billingHelper = null;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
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
	 * Marks the screen ready only when itemList exists and the adapter has items, so an empty
	 * catalog leaves the loading screen up. Setup still starts whenever billingHelper is non-null,
	 * even without itemList.
	 */
	void showItems(Sku[] result) {
		AppLogger.logInfo("Activation_IAP", "result:" + itemList + ":" + result);
		this.itemAdapter = new ActivationSkuAdapter(this, this, result);
		if (this.itemList != null) {
			if (!this.itemAdapter.isEmpty()) {
				setProcessReady(true);
			}
			this.itemList.setAdapter(this.itemAdapter);
		}

		if (billingHelper != null)
			billingHelper.startSetup(new ActivationSetupListener(this));

	}

	/**
	 * Dialog work goes through runOnUiThread, so callers on any thread may use this. false creates
	 * the cancelable dialog on first use and reuses it later, while true does nothing visible if
	 * no dialog exists.
	 */
	final void setProcessReady(boolean ready) {
		AppLogger.logInfo("Activation_IAP", "setProcessReady-->:" + ready);
		processReady = ready;
		if (ready) {
			if (progressDialog != null)
				this.runOnUiThread(new CleanupRunnable(this));
		} else {
			if (progressDialog == null) {
				progressDialog = new LoadingScreen(this);
				progressDialog.enableCancel();
			}
			if (progressDialog != null)
				this.runOnUiThread(new FallbackRunnable(this));

		}
	}

	final void displayPopupError() {
		AppLogger.logInfo("Activation_IAP", "displayPopupError");
		Validator.showInfoDialog(Activation_IAP.this, R.string.IAP_GENERAL_ERROR);
	}

	/**
	 * Like displayPopupError, but it shows the duplicated-purchase message.
	 */
	final void displayDuplicateError() {
		AppLogger.logInfo("Activation_IAP", "displayPopupError");
		Validator.showInfoDialog(Activation_IAP.this, R.string.IAP_GENERAL_ERROR_DUPLICATED);
	}

	/**
	 * Joins the endpoint constant, session password, package name, public key, country code and
	 * product id, then hashes the text with md5Hex seven times. It returns the country code
	 * followed by the last digest. If anything throws, only the country code is returned, and a
	 * null country code becomes the text "null".
	 */
	private String getPayload(String productID) {
		String data = "";
		AppPreferences pref = AppPreferences.initInstance(this);
		String countryCode = pref.getCountryCode();
		try {
			String serverpass = pref.getSessionPassword();
			// Taking the substring from 0 to the full length yields the whole constant.
			String endpointSalt = ApiConstants.ENDPOINT_URL_P_UPPER.substring(0, ApiConstants.ENDPOINT_URL_P_UPPER.length());
			AppLogger.logInfo("Activation_IAP", "getPayload:salt:" + endpointSalt);

			String md5 = endpointSalt + serverpass;
			md5 += getPackageName();
			String pubKey = getPublicKey();
			md5 += pubKey;
			md5 += countryCode + productID;
			data = md5;

			// Each round hashes the hex text of the round before, not the original string.
			final int hashedCount = 7;
			for (int idx = 0; idx < hashedCount; idx++) {
				data = com.rensario.encchat.app.AppUtils.md5Hex(data);
				AppLogger.logInfo("Activation_IAP", "getPayload:md5:" + data);
			}
			AppLogger.logInfo("Activation_IAP", "getPayload:md5:" + data);
		} catch (Exception e) {
			AppLogger.logError("Activation_IAP", "getPayload:e:" + e);
		}
		countryCode += data;
		return countryCode;
	}

}
