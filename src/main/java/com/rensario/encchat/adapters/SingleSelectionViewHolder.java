/*
 * Caches one single-selection row's icon, name and status views.
 */
package com.rensario.encchat.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class SingleSelectionViewHolder
{
    public ImageView icon;
    public TextView  nameView;
    public TextView  statusView;
}
