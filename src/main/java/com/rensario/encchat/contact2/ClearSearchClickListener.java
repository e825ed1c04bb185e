/*
 * Click handler for the reset icon beside the search field; it empties the field and hides the
 * add/approve row.
 */
package com.rensario.encchat.contact2;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final MaskingIdFragment fragment;

    ClearSearchClickListener(MaskingIdFragment maskingIdFragment) {
        fragment = maskingIdFragment;
    }

    @Override
    public void onClick(View v) {
        // Emptying the text also fires SearchTextWatcher's empty branch, which hides the reset
        // icon and the no-result message.
        fragment.searchField.setText("");
        fragment.addLayout.setVisibility(View.INVISIBLE);
    }

}
