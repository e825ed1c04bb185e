/*
 * Caches one request row's widgets. approveButton, denyButton and backgroundLayout are filled only
 * for NEW_REQUESTS rows and stay null for other request types.
 */
package com.rensario.encchat.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ContactRequestViewHolder
{
    final ContactRequestAdapter adapter;
    TextView nameView;
    ImageView photoView;
    Button approveButton;
    Button denyButton;
    RelativeLayout backgroundLayout;

    ContactRequestViewHolder(ContactRequestAdapter adapter)
    {
        this.adapter=adapter;
    }
}
