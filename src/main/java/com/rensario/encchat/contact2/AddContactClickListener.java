/*
 * Click handler for the add-contacts button of SyncContactsFragment. It opens the phone
 * verification activity through ActivityLauncher, using the fragment's host activity and passing
 * null as the third argument.
 */
package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.celcom.ActivityLauncher;
import com.rensario.encchat.celcom.CelcomVerificationPhoneActivity;

class AddContactClickListener
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        ActivityLauncher.start(fragment.getActivity(), CelcomVerificationPhoneActivity.class, null);
    }

    final SyncContactsFragment fragment;

    AddContactClickListener(SyncContactsFragment syncContactsFragment)
    {
        fragment = syncContactsFragment;
    }
}
