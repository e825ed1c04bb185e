package com.rensario.encchat.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ContactSyncHelper;
import com.rensario.encchat.contact2.AddContactFragment;
import com.rensario.encchat.contact2.SyncContactsFragment;

/**
 * Hosts the add-contacts screens in R.id.contacts_container: the phone book list
 * (AddContactFragment) once the phone number is verified, else the sync screen
 * (SyncContactsFragment). Both put MaskingIdFragment on top under the tag "MaskingID".
 */
public class AddContactActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_contacts_add);
        if (bundle == null) {
            Fragment fragment = new ContactSyncHelper(this).isNumberVerified()
                    ? new AddContactFragment() : new SyncContactsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contacts_container, fragment).commit();
        }
    }
}
