/*
 * Shows the row with a grey Added button that can't be clicked, for contacts already approved or
 * just sent a request.
 */
package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.app.R;

class ShowAddedButtonTask implements Runnable {
    private final MaskingIdFragment fragment;

    ShowAddedButtonTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        // Disabling the button blocks another send or approve tap. Unlike the Add and Approve
        // tasks, this one does not apply the padding again.
        fragment.addButton.setClickable(false);
        fragment.addButton.setText(R.string.contact_added);
        fragment.addButton.setVisibility(View.VISIBLE);
        fragment.addButton.setBackgroundResource(R.color.grey);
        fragment.addButton.setTextAppearance(fragment.appContext, R.style.AddedContactButton);
        fragment.addLayout.setVisibility(View.VISIBLE);
    }
}
