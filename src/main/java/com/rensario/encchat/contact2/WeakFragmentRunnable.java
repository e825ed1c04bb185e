/*
 * Starts a contact sync through FragmentRefreshTask with skip-sync set. It holds the fragment only
 * weakly, so a pending run does not keep the fragment alive.
 */
package com.rensario.encchat.contact2;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.rensario.encchat.chat.ContactProcessor;

import java.lang.ref.WeakReference;

class WeakFragmentRunnable implements Runnable
{
    Context appContext;
    WeakReference<Fragment> fragmentRef;

    public WeakFragmentRunnable(Fragment fragmentView)
    {
        // The fragment must be attached when this is built; only its application context is kept.
        appContext = fragmentView.getActivity().getApplicationContext();
        fragmentRef = new WeakReference(fragmentView);
    }

    public void run()
    {
        ContactProcessor contactProcessor = new FragmentRefreshTask(this, appContext);
        contactProcessor.setSkipSync(true);
        contactProcessor.startSync();
    }
}
