/*
 * Looks up the title, icon, badge counter and checkable container of a side menu row once, at
 * construction, so SideMenuAdapter can restyle a recycled row through these fields. The casts
 * assume the view types in the row layout.
 */
package com.rensario.encchat.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.activities.CheckableRelativeLayout;
import com.rensario.encchat.app.BadgerView;
import com.rensario.encchat.app.R;

public class SideMenuViewHolder {
    public TextView title;
    public ImageView icon;
    public BadgerView counter;
    public CheckableRelativeLayout checkable;

    public SideMenuViewHolder(View parent){
        title = (TextView) parent.findViewById(R.id.sidemenu_title);
        icon = (ImageView) parent.findViewById(R.id.sidemenu_icon);
        counter = (BadgerView) parent.findViewById(R.id.sidemenu_counter);
        checkable = (CheckableRelativeLayout)parent.findViewById(R.id.checkable_side_menu_item);
    }


}
