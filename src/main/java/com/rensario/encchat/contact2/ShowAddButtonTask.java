/*
 * Turns the shared addButton into a clickable Add button and shows the row; it is used for
 * contacts that are neither pending nor approved and after a failed send.
 */
package com.rensario.encchat.contact2;

import android.view.View;

class ShowAddButtonTask implements Runnable {
    private final MaskingIdFragment fragment;

    ShowAddButtonTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        // Clickability is restored here because sendFriendRequest and approveContact turn it off
        // and ShowAddedButtonTask leaves it off.
        fragment.addButton.setClickable(true);
        fragment.addButton.setText(com.rensario.encchat.app.R.string.contact_add);
        fragment.addButton.setVisibility(View.VISIBLE);
        fragment.addButton.setBackgroundResource(com.rensario.encchat.app.R.drawable.button_approve_selector);
        fragment.addButton.setTextAppearance(fragment.appContext, com.rensario.encchat.app.R.style.AddContactButton);
        // Padding is applied again after setBackgroundResource because a new background drawable
        // can replace the view's padding.
        fragment.addButton.setPadding(25, 0, 25, 0);
        fragment.addLayout.setVisibility(View.VISIBLE);
    }
}
