package com.rensario.encchat.contact2;

import android.view.View;

import com.devspark.appmsg.AppMsg;

/**
 * Forwards every click to the given AppMsg; the clicked view is ignored.
 */
class DialogButtonClickListener
implements View.OnClickListener
{
    final VerificationPhoneFragment owner;
    private final AppMsg clickHandler;

    DialogButtonClickListener(VerificationPhoneFragment fragment, AppMsg message)
    {
        owner = fragment;
        this.clickHandler = message;
    }

    public void onClick(View view)
    {
        clickHandler.cancel();
    }
}
