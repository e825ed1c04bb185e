/*
 * Click listener that passes a fixed type code to its row's onItemClick, so a subclass override
 * such as TopPopRow's receives it.
 */
package com.rensario.encchat.ui.pro;

import android.view.View;

class MenuRowClickListener implements View.OnClickListener {
    final MenuRow row;
    final int itemId;

    MenuRowClickListener(MenuRow row, int id) {
        this.row = row;
        this.itemId = id;
    }

    @Override
    public void onClick(View v) {
        row.onItemClick(itemId);
    }
}
