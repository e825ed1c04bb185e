/*
 * Handles the identity-exchange result for ApproveContactTask, acting only while the fragment's
 * activity is alive. Both outcomes hide progress and make the add button clickable again. Success
 * reports the approved contact and closes the activity. Failure passes the contact and message to
 * handleRequestError and leaves the screen open.
 */
package com.rensario.encchat.contact2;

import android.content.Context;

import com.rensario.friend.exchange.IdentityExchangeManager;
import com.rensario.encchat.app.Validator;

class ProfileSaveCallback extends IdentityExchangeManager
{
    @Override
    public void onSuccess()
    {
        if (Validator.isActivityAlive(owner.fragment.activity))
        {
            owner.fragment.onApproveSuccess(owner.contact);
            owner.fragment.hideProgress();
            owner.fragment.addButton.setClickable(true);
            owner.fragment.activity.finish();
        }
    }

    @Override
    public void onFailure(String s)
    {
        if (Validator.isActivityAlive(owner.fragment.activity))
        {
            owner.fragment.handleRequestError(owner.contact, s);
            owner.fragment.hideProgress();
            owner.fragment.addButton.setClickable(true);
        }
    }

    final ApproveContactTask owner;

    ProfileSaveCallback(ApproveContactTask task, Context context)
    {
        super(context);
        owner = task;
    }
}
