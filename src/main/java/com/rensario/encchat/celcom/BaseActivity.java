/*
 * Base for the app's screens. On creation it secures the window, sets up the action bar, then
 * calls the subclass hooks initViews and initContent in that order. It reports each resume and
 * pause to the OfflineManager singleton as an activity start and end.
 */
package com.rensario.encchat.celcom;

import android.app.ActionBar;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;

public abstract class BaseActivity extends SherlockFragmentActivity {

	protected abstract void initViews();
	protected abstract void initContent();
	
	protected void setupActionBar() {
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
		}
	}
	
	protected void disableHomeUp() {
		final ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setupActionBar();
		// initViews runs before initContent, so content setup can rely on views that are already
		// bound.
		initViews();
		initContent();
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
