package com.rensario.encchat.contact2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneTextWatcher
implements TextWatcher
{
    final AddContactFragment owner;

    PhoneTextWatcher(AddContactFragment paramAddContactFragment)
    {
        owner = paramAddContactFragment;
    }

    /**
     * The reset icon shows only while the text is non-empty; null counts as empty.
     */
    public void afterTextChanged(Editable paramEditable)
    {
        owner.refreshSelectionUi();
        if ((paramEditable != null) && (paramEditable.length() > 0))
        {
            owner.resetImageView.setVisibility(View.VISIBLE);
            return;
        }
        owner.resetImageView.setVisibility(View.GONE);
    }

    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
    }

    /**
     * The filter follows every keystroke, before afterTextChanged refreshes the selection UI.
     */
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
        owner.contactAdapter.setFilterText(paramCharSequence.toString());
        owner.contactAdapter.reapplyFilter();
    }
}
