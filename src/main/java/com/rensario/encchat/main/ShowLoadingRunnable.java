package com.rensario.encchat.main;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

class ShowLoadingRunnable implements Runnable {
    final ContactsFragment f;

    ShowLoadingRunnable(ContactsFragment f) {
        this.f = f;
    }

    public void run() {
        // Built once and reused on later calls. It cannot be cancelled by the back button or by an
        // outside touch.
        if (f.contactsScreen == null) {
            f.contactsScreen = new LoadingScreen(f.activity, R.string.loading);
            f.contactsScreen.setCancelable(false);
            f.contactsScreen.disableCancelOnTouchOutside();
        }
        f.contactsScreen.showDialog();
    }
}
