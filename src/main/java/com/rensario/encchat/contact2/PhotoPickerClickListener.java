/*
 * Click handler for the profile photo and its frame. It shows a PhotoChoiceDialog titled with the
 * choose-photos text, in the host activity's fragment manager, under the tag
 * "PhotoSelectionDialog".
 */
package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.app.R;
import com.rensario.encchat.dialogs.PhotoChoiceDialog;

class PhotoPickerClickListener
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        PhotoChoiceDialog.newInstance(fragment.getResources().getString(R.string.ok_text_choose_photos)).show(fragment.getSherlockActivity().getSupportFragmentManager(), "PhotoSelectionDialog");
    }

    final ProfileFragment fragment;

    PhotoPickerClickListener(ProfileFragment profileFragment)
    {
        fragment = profileFragment;
    }
}
