/*
 * Watches the contact filter field. Each edit re-filters the contact adapter with the full current
 * text. After the change, the selection UI is refreshed and the reset icon is visible only while
 * the field holds text.
 */
package com.rensario.encchat.contact2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneTextWatcher
implements TextWatcher
{
    final AddContactFragment owner;

    PhoneTextWatcher(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void afterTextChanged(Editable text)
    {
        owner.refreshSelectionUi();
        // A null Editable and an empty one both hide the reset icon.
        if ((text != null) && (text.length() > 0))
        {
            owner.resetImageView.setVisibility(View.VISIBLE);
            return;
        }
        owner.resetImageView.setVisibility(View.GONE);
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Filtering happens here, before afterTextChanged refreshes the selection UI.
        owner.contactAdapter.setFilterText(text.toString());
        owner.contactAdapter.reapplyFilter();
    }
}
