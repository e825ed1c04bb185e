package com.rensario.encchat.main;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.app.ContactsRequest;

class OpenRequestsListener implements View.OnClickListener
{
  final ContactsFragment fragment;
  
  OpenRequestsListener(final ContactsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View arg0)
  {
    // Opens ContactsRequest with the boolean extra "request" set to true, using getSherlockActivity() as the
    // context.
    fragment.startActivity(new Intent(fragment.getSherlockActivity(),
        ContactsRequest.class).putExtra("request",
        true));
  }
}
