/*
 * Opens VerificationActivity for profile phone verification, marked by the "Action" extra, then
 * finishes the host activity. Profile edits are not saved on this path, since only the close menu
 * item calls submitProfile.
 */
package com.rensario.encchat.contact2;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.activities.VerificationActivity;

class VerificationClickListener
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        Intent verificationIntent = new Intent(fragment.context, VerificationActivity.class);
        verificationIntent.putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
        fragment.startActivity(verificationIntent);
        fragment.getSherlockActivity().finish();
    }

    final ProfileFragment fragment;

    VerificationClickListener(ProfileFragment profileFragment)
    {
        fragment = profileFragment;
    }
}
