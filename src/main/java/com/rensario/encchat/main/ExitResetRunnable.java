/*
 * When its delay ends, zeroes the notification fragment's back-press count, which it reaches
 * through the listener that posted it.
 */
package com.rensario.encchat.main;

class ExitResetRunnable implements Runnable {
    final BackKeyListener listener;

    ExitResetRunnable(BackKeyListener fragment) {
        super();
        this.listener = fragment;
    }

    @Override
    public void run() {
        this.listener.fragment.backPressCount = 0;
    }
}
