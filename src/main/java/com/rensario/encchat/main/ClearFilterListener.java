/*
 * Click handler that empties the contacts filter field, which makes ContactFilterWatcher hide the
 * reset button and reapply the filter.
 */
package com.rensario.encchat.main;

import android.view.View;

class ClearFilterListener implements View.OnClickListener
{
  final ContactsFragment fragment;
  
  ClearFilterListener(final ContactsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View arg0)
  {
    fragment.filterEditText.setText("");
  }
}
