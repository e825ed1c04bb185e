/*
 * Caches a contact row's widgets so ContactAdapter looks them up only when the row is first
 * inflated.
 */
package com.rensario.encchat.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder
{
    public ImageView    photoView;
    public TextView     nameView;
    public TextView     phoneView;
    public CheckBox checkBox;

}
