/*
 * Caches one pick-list row's icon and label views so that PickOptionAdapter avoids repeated
 * findViewById calls.
 */
package com.rensario.encchat.ui.screen;

import android.widget.ImageView;
import android.widget.TextView;

class PickOptionViewHolder {
    final PickOptionAdapter adapter;
    ImageView icon;
    TextView text;

    PickOptionViewHolder(PickOptionAdapter adapter) {
        this.adapter = adapter;
    }
}
