/*
 * Data-change callback for BlockScreen that first tells the adapter its data changed and then
 * recomputes the list height, so the height is measured against the new data.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.adapters.OnDataChangedListener;

class BlockListUpdateListener implements OnDataChangedListener {
    final BlockScreen screen;

    BlockListUpdateListener(final BlockScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onDataChanged() {
        this.screen.adapter.notifyDataSetChanged();
        this.screen.adjustListHeight();
    }
}
