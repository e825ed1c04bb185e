/*
 * On a drawer row tap, it closes the drawer at once and schedules DrawerItemSelectRunnable with
 * the tapped position 285 ms later. The Handler is bound to the thread delivering the click, which
 * is the UI thread, so the selection also runs there after the close has begun.
 */
package com.rensario.encchat.app;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    public DrawerItemClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        activity.drawerLayout.closeDrawers();
        new Handler().postDelayed(new DrawerItemSelectRunnable(this, position), 285);
    }
}
