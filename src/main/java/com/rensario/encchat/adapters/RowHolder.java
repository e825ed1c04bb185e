/*
 * Caches a list row's text, image and detail views along with a ContactsAdapter reference.
 */
package com.rensario.encchat.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class RowHolder {
    public TextView textView;
    public ImageView imageView;

    public TextView detailView;
    final ContactsAdapter outer;
    RowHolder(ContactsAdapter contactsAdapter) {
        this.outer = contactsAdapter;
    }
}
