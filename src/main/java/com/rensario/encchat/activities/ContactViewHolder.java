/*
 * Caches a contact row's child views, so ContactsEditAdapter.getView can rebind a recycled row
 * without looking them up again.
 */
package com.rensario.encchat.activities;

import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder
{
    public TextView nameView;
    public TextView phoneView;
    public ImageView photoView;
    public ImageView removeView;

    final ContactsEditAdapter adapter;

    ContactViewHolder(ContactsEditAdapter adapter)
    {
        this.adapter = adapter;
    }
}
