/*
 * Sets the edit layout and adds the fragment only on a fresh start.
 */
package com.rensario.encchat.activities;

import android.os.Bundle;

import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.EditContactsFragment;

/**
 * Hosts EditContactsFragment, the friend list to delete friends from, in R.id.contacts_container.
 */
public class EditContactActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_contacts_edit);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second one.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.contacts_container, new EditContactsFragment()).commit();
        }
    }
}
