/*
 * Caches one notification row's avatar and text views so recycled rows skip findViewById; it is
 * stored as the row's tag.
 */
package com.rensario.encchat.main;

import android.widget.TextView;

import com.rensario.encchat.app.CircleImageView;

class ViewHolder {
    CircleImageView avatar;
    TextView text;
    final NotificationAdapter adapter;

    ViewHolder(NotificationAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
