/*
 * Shows the fragment's loading screen. It creates the screen on first use, non-cancellable and not
 * closed by outside touches. Later runs reuse that same screen.
 */
package com.rensario.encchat.main;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

class ShowLoadingRunnable implements Runnable {
    final ContactsFragment fragment;

    ShowLoadingRunnable(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.contactsScreen == null) {
            fragment.contactsScreen = new LoadingScreen(fragment.activity, R.string.loading);
            fragment.contactsScreen.setCancelable(false);
            fragment.contactsScreen.disableCancelOnTouchOutside();
        }
        fragment.contactsScreen.showDialog();
    }
}
