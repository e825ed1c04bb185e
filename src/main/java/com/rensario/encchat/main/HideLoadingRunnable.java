package com.rensario.encchat.main;

class HideLoadingRunnable implements Runnable {
    final ContactsFragment f;

    HideLoadingRunnable(ContactsFragment f) {
        this.f = f;
    }

    public void run() {
        // ShowLoadingRunnable must have run first, or contactsScreen is null.
        f.contactsScreen.dismissDialog();
    }
}
