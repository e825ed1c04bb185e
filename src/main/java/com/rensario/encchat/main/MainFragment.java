/*
 * Base fragment that stores the AppPreferences instance and the host activity in onCreate for
 * subclasses. It copies its arguments into the saved state and hands itself to LeakCanary's
 * RefWatcher when destroyed.
 */
package com.rensario.encchat.main;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.squareup.leakcanary.RefWatcher;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;

public class MainFragment extends SherlockFragment {

	public AppPreferences app;
	public SherlockFragmentActivity activity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are set once here and keep the activity seen at creation.
		app = AppPreferences.initInstance(getSherlockActivity());
		activity = getSherlockActivity();
	}
	
	@Override
	public void onDestroy() {
    	super.onDestroy();
		// The leak watcher may be absent. The fragment is watched only when it exists.
		RefWatcher refWatcher = KryptoApplication.getRefWatcher();
		if (refWatcher != null) {
			refWatcher.watch(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	// Copying the arguments into outState keeps them in the saved bundle; with no arguments an
    	// empty bundle adds nothing.
    	Bundle bundle = getArguments() != null ?
    			getArguments() : new Bundle();
    	outState.putAll(bundle);
	}
	
}
