/*
 * Sends a deny-button tap to the adapter's request listener as onDeny, with the row's bound
 * contact. The listener is read at tap time, and the tap is dropped when none is set.
 */
package com.rensario.encchat.adapters;

import android.view.View;

import com.rensario.encchat.model.contact.Contact;

class DenyClickListener implements View.OnClickListener
{
    final ContactRequestAdapter adapter;
    final Contact request;

    DenyClickListener(ContactRequestAdapter adapter,
                      Contact request)
    {
        this.adapter=adapter;
        this.request=request;
    }

    @Override
    public void onClick(View view)
    {
        if(adapter.requestListener!=null)
        {
            adapter.requestListener.onDeny(request);
        }
    }
}
