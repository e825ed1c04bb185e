/*
 * Shows the row with a clickable Approve button that uses the same drawable and style as Add but a
 * different label; RefreshContactTask picks it for NEW_REQUEST contacts.
 */
package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.app.R;

class ShowApproveButtonTask implements Runnable {
    private final MaskingIdFragment fragment;

    ShowApproveButtonTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        fragment.addButton.setClickable(true);
        fragment.addButton.setText(R.string.button_approve_content);
        fragment.addButton.setVisibility(View.VISIBLE);
        fragment.addButton.setBackgroundResource(R.drawable.button_approve_selector);
        fragment.addButton.setTextAppearance(fragment.appContext, R.style.AddContactButton);
        // The padding must come after setBackgroundResource, which can reset it to the drawable's
        // own padding; 25 matches initViews.
        fragment.addButton.setPadding(25, 0, 25, 0);
        fragment.addLayout.setVisibility(View.VISIBLE);
    }
}
