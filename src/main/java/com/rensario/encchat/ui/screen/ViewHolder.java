/*
 * Cache of one AppInfoAdapter row's title and icon views, kept as the row view's tag so recycled
 * rows skip findViewById.
 */
package com.rensario.encchat.ui.screen;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView title;
    ImageView icon;
    final AppInfoAdapter adapter;

    ViewHolder(AppInfoAdapter adapter) {
        this.adapter = adapter;
    }
}
