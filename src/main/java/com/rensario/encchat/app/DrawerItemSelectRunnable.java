/*
 * Carries out a delayed drawer selection. It asks MainActivity to show the item at the stored
 * position, then highlights that row in the adapter, checks it in the list and records it in
 * selectedPosition, so later receivers read the same choice.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.adapters.SideMenuAdapter;

class DrawerItemSelectRunnable implements Runnable {
        final DrawerItemClickListener listener;

        DrawerItemSelectRunnable(DrawerItemClickListener a, int position) {
            listener = a;
            this.position = position;
        }

        public void run() {
            listener.activity.selectDrawerItem(position);

            ((SideMenuAdapter) listener.activity.drawerList.getAdapter())
                    .setSelectedPosition(position);

            // Highlight the selected item
            listener.activity.drawerList.setItemChecked(position, true);
            listener.activity.selectedPosition = position;

        }

        final int position;
    }
