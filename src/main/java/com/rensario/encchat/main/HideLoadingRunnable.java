/*
 * Dismisses the fragment's loading screen. It expects contactsScreen to exist already, as
 * ShowLoadingRunnable creates it.
 */
package com.rensario.encchat.main;

class HideLoadingRunnable implements Runnable {
    final ContactsFragment fragment;

    HideLoadingRunnable(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.contactsScreen.dismissDialog();
    }
}
