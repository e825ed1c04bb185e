/*
 * Runs when the crop-app dialog is cancelled. It deletes the picked image through the content
 * resolver, resets imageUri to Uri.EMPTY and dismisses the dialog.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;
import android.net.Uri;

class CropCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    public void onCancel(DialogInterface dialog)
    {
        if (fragment.imageUri != null)
        {
            ((com.actionbarsherlock.app.SherlockFragmentActivity)fragment.context).getContentResolver().delete(fragment.imageUri, null, null);
            fragment.imageUri = Uri.EMPTY;
        }
        dialog.dismiss();
    }

    final ProfileFragment fragment;

    CropCancelListener(ProfileFragment profileFragment)
    {
        fragment = profileFragment;
    }
}
