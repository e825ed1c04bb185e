/*
 * ActionBarDrawerToggle that keeps MainActivity's options menu in step with the drawer.
 * menuDisabled is set when the drawer opens and cleared when it closes. Each change calls
 * supportInvalidateOptionsMenu so the menu is rebuilt with the new flag. Opening also fills the
 * profile header.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;

import com.rensario.encchat.settings.AppSettings;

class MainDrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * The first argument is the activity whose fields are updated; the second goes to the
     * superclass. DrawerSyncReceiver passes the same MainActivity for both.
     */
    public MainDrawerToggle(MainActivity a, Activity activity, DrawerLayout layout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, layout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = a;
    }

    /**
     * Called when a drawer has settled in a completely closed state.
     */
    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        activity.menuDisabled = false;
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Called when a drawer has settled in a completely open state.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // bringToFront raises the drawer's menu view above its sibling views in the parent.
        activity.drawerMenu.bringToFront();
        // The name line shows the formatted JID, or the activation key when no JID is set. The
        // status line shows the formatted passphrase, or the default status string when it is
        // empty.
        if (!TextUtils.isEmpty(AppSettings.getJid())) {
            activity.profileNameText.setText(activity.contactNameFormatter.format(AppSettings.getJid()));

        } else {
            activity.profileNameText.setText(AppSettings.getActivationKey());
        }
        if (!TextUtils.isEmpty(AppSettings.getPassphrase())) {
            activity.profileStatusText.setText(activity.contactNameFormatter.format(AppSettings.getPassphrase()));
        } else {
            activity.profileStatusText.setText(activity.getResources().getString(R.string.side_menu_profile_status));
        }
        activity.menuDisabled = true;
        activity.supportInvalidateOptionsMenu();
    }
}
