/*
 * Reapplies the adapter's filter after each edit of the search field. When the field becomes
 * empty, it switches between the empty and list states according to the group count.
 */
package enc.dallas.kryptonemail.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

    final ReceiveEmailFragment fragment;

    SearchTextWatcher(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no adapter yet, edits are ignored entirely, including the clear button.
        if (fragment.emailListAdapter != null) {
            if (s != null && s.length() > 0) {
                fragment.clearFilterButton.setVisibility(View.VISIBLE);
            } else {
                fragment.clearFilterButton.setVisibility(View.GONE);
            }

            if (fragment.filterEditText != null) {
                // The text comes from filterEditText rather than s, and is both stored and
                // applied.
                fragment.emailListAdapter.setFilter(fragment.filterEditText.getText().toString());
                fragment.emailListAdapter.applyFilter(fragment.filterEditText.getText().toString());

                // Empty state
                if (fragment.filterEditText.getText().toString().equals("")) {
                    // Only empty text switches state; e.g. clearing the field with 0 groups shows
                    // the empty state, and with 2 groups shows the list.
                    if (fragment.emailListAdapter.getGroupCount() < 1) {
                        fragment.postShowEmptyState();
                    } else {
                        fragment.updateListOnUi();
                    }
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
