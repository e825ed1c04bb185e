package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.snackbar.ClickHandler;

/**
 * Forwards every click to the given ClickHandler; the clicked view is ignored.
 */
class DialogButtonClickListener
implements View.OnClickListener
{
    final VerificationPhoneFragment owner;
    private final ClickHandler clickHandler;

    DialogButtonClickListener(VerificationPhoneFragment fragment, ClickHandler paramClickHandler)
    {
        owner = fragment;
        this.clickHandler = paramClickHandler;
    }

    public void onClick(View paramView)
    {
        clickHandler.handleClick();
    }
}
