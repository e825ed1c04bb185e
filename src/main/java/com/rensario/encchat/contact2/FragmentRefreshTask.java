package com.rensario.encchat.contact2;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.chat.ContactProcessor;

class FragmentRefreshTask extends ContactProcessor {

	final WeakFragmentRunnable owner;
	
	FragmentRefreshTask(WeakFragmentRunnable owner, Context context){
		super(context);
		
		this.owner = owner;
	}
	
	/**
	 * Starts the contact sync if the fragment is still attached to an activity
	 * 
	 * @param activity the fragment's activity, may be null
	 */
	private void handleActivity(Activity activity) {
		if (activity != null) {
			ContactManager.getInstance().syncContacts();
		}
	}
	
	@Override
	public void onSyncFinished() {
		
		// The loop status is written before the fragment is checked, so it is set even when no
		// sync follows.
		AppPreferences.initInstance(owner.appContext).setContactLoopStatus("1");
		Fragment fragment = (Fragment) owner.fragmentRef.get();
		// A null, hidden or detached fragment skips the sync; handleActivity also skips it when
		// getActivity() returns null.
		if (fragment != null && fragment.isVisible() && fragment.isAdded()) {
			handleActivity(fragment.getActivity());
		}
	}

	@Override
	public void onSyncStarted() {
		
	}
	
	
	
}
