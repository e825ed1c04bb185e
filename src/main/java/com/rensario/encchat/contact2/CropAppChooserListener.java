/*
 * Handles a tap in ProfileFragment's crop-app dialog. The tapped position indexes the same list
 * the dialog's adapter was built from, and that item's explicit intent is launched with
 * REQUEST_CROP.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

import com.rensario.encchat.util.SelectorItem;

import java.util.ArrayList;

class CropAppChooserListener
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int position)
    {
        fragment.startActivityForResult(((SelectorItem)choices.get(position)).intent, ProfileFragment.REQUEST_CROP);
    }

    final ProfileFragment fragment;
    final ArrayList choices;

    CropAppChooserListener(ProfileFragment profileFragment, ArrayList choiceList)
    {
        fragment = profileFragment;
        choices = choiceList;
    }
}
