/*
 * On a broadcast, switches MainActivity to the friends fragment and sets the contact title. It
 * then marks drawer row 0 as selected in the adapter, in the list's checked and scroll state, and
 * in selectedPosition.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.adapters.SideMenuAdapter;

class FriendsTabReceiver extends BroadcastReceiver {
    final MainActivity activity;

    FriendsTabReceiver(MainActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showFragment("TAG_FRIENDS");

        activity.setTitle(activity.getResources().getString(R.string.title_contact));

        SideMenuAdapter adapter = (SideMenuAdapter) activity.drawerList.getAdapter();

        // Highlight the selected item

        adapter.setSelectedPosition(0);
        activity.drawerList.setItemChecked(0, true);
        activity.drawerList.setSelection(0);
        activity.selectedPosition = 0;

        // notifyDataSetChanged makes the adapter redraw its rows so the new highlight becomes
        // visible.
        adapter.notifyDataSetChanged();
    }
}
