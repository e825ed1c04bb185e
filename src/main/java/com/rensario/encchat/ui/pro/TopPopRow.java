/*
 * A MenuRow that passes each cell click on to the TopPopGrid that built it, after the base class's
 * own handler.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;
import android.view.LayoutInflater;

class TopPopRow extends MenuRow {

    final TopPopGrid grid;

    TopPopRow(TopPopGrid grid, Context context, int[] itemTypes, int itemsPerRow, LayoutInflater inflater, int style) {
        super(context, itemTypes, itemsPerRow, inflater, style);
        // The super constructor builds the cells before grid is set; clicks arrive only after
        // construction, so grid is set by then.
        this.grid = grid;
    }


    @Override
    public void onItemClick(int itemId) {
        super.onItemClick(itemId);
        grid.onItemClick(itemId);
    }
}
