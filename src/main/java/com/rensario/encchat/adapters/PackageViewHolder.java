/*
 * Caches a package row's icon and label views between binds, along with a reference to its
 * adapter.
 */
package com.rensario.encchat.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class PackageViewHolder
{
    final PackageListAdapter adapter;
    ImageView icon;
    TextView nameView;

    PackageViewHolder(PackageListAdapter adapter)
    {
        this.adapter=adapter;
    }
}
