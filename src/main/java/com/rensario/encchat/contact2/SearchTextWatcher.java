/*
 * Watches the masking ID field and starts a search once the text is exactly eight characters long,
 * the only length isValidMaskingId accepts; any other non-empty length just shows the reset icon.
 */
package com.rensario.encchat.contact2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.rensario.encchat.app.Validator;

class SearchTextWatcher implements TextWatcher {
    private final MaskingIdFragment fragment;

    SearchTextWatcher(MaskingIdFragment maskingIdFragment) {
        fragment = maskingIdFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, for example after the reset icon clears the field, hides both the reset icon
        // and the no-result message.
        if (s == null || s.length() == 0) {
            fragment.resetImage.setVisibility(View.GONE);
            fragment.noResultLayout.setVisibility(View.INVISIBLE);
        } else {
            fragment.resetImage.setVisibility(View.VISIBLE);
            // Every edit that leaves exactly 8 characters starts a new search, so typing a ninth
            // character and deleting it searches again.
            if (s.length() == 8) {
                // Without a network the info dialog is shown and no server lookup is made.
                if (Validator.isNetworkConnected(fragment.activity)) {
                    fragment.searchContact(s.toString());
                } else {
                    fragment.showNoConnection();
                }

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
