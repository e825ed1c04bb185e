package com.rensario.encchat.ui.screen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import enc.dallas.krypto.activation.AccountStatus;

/**
 * Shows the FAQ, the contact page or the account payment page, chosen by the launch extras.
 */
public class WebViewActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {
	LoadingScreen loadingDialog;
	private WebView webView;
	private AppPreferences settings;
	private boolean showFaq = false;
	private boolean showContactUs = false;
	
	private void setFaqActionBar(){
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.setting_text_faq));
	}
	
	private void setContactUsActionBar(){
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.contactus));
	}
	
	private void loadHomePage() {
		AccountStatus status = AccountStatus
				.loadFromPreferences(getApplicationContext());
		// With no stored account status, no page is loaded at all.
		if (status != null) {
			String url = status.getPaymentUrl();
			// A null or empty payment URL falls back to the portal page.
			if (url == null || url.isEmpty()) {
				url = "http://www.chat-portal.example/";
			}
			webView.loadUrl(url);
		}
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_webview);

		settings = AppPreferences.initInstance(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// FAQ wins when both keys are present. A key present with the value false still sets
			// its title, but the screen then falls through to the home page.
			if(extras.containsKey("FAQ")){
				showFaq = extras.getBoolean("FAQ");
				setFaqActionBar();
			}
			else if(extras.containsKey("CONTACTUS")){
				showContactUs = extras.getBoolean("CONTACTUS");
				setContactUsActionBar();
			}
			else{
				getSupportActionBar().hide();
			}
		}
		else{
			getSupportActionBar().hide();
		}
		
		loadingDialog = new LoadingScreen(this, R.string.systemStatusLoading);
		loadingDialog.showDialog();
		// Cancelable, so the user can dismiss it without waiting for the page to load.
		loadingDialog.setCancelable(true);
					
		WebChromeCloseClient chromeClient = new WebChromeCloseClient(this);

		webView = (WebView) findViewById(R.id.webView);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(chromeClient);
		WebPageClient webPageClient = new WebPageClient(this);
		webView.setWebViewClient(webPageClient);

		if(showFaq){
			String language = settings.getLanguageCode();
			String url = null;
			if(language.equalsIgnoreCase("en")){
				url = "http://www.chat-portal.example/tnc.html?lang=en";
			}
			else if(language.equalsIgnoreCase("in")){
				url = "http://www.chat-portal.example/tnc.html?lang=id";
			}
			else{
				url = "http://www.chat-portal.example/tnc.html?lang=en";
			}
			webView.loadUrl(url);
		}
		else if(showContactUs){
			webView.loadUrl("http://www.telco-support.example/personal/helpsupport/contactus/contactus-form");
		}
		else{
			loadHomePage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back walks the WebView history first and closes the screen only when no history is left.
		// The key is always consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}
}
