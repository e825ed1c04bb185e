/*
 * Wraps a single keyring-clearing call so it can be scheduled wherever a Runnable is accepted,
 * with the held screen as its only argument.
 */
package com.rensario.encchat.ui.screen;

/**
 * Runs DbFacade.clearKeyring with the debug screen.
 */
class DebugScreenRunnable implements Runnable {
    final DebugScreen screen;

    DebugScreenRunnable(DebugScreen screen) {
        this.screen = screen;
    }

    public void run() {
        com.rensario.encchat.app.DbFacade.clearKeyring(screen);
    }
}
