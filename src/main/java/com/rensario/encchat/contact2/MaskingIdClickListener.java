/*
 * Click handler for the masking-id row of SyncContactsFragment. It asks the fragment to show
 * MaskingIdFragment, which the fragment adds only when none is already present.
 */
package com.rensario.encchat.contact2;

import android.view.View;

class MaskingIdClickListener
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        fragment.showMaskingIdFragment();
    }

    final SyncContactsFragment fragment;

    MaskingIdClickListener(SyncContactsFragment syncContactsFragment)
    {
        fragment = syncContactsFragment;
    }
}
