/*
 * Runnable that, when run, attaches the screen's memberAdapter to its memberListView, holding a
 * reference to the screen until then.
 */
package com.rensario.encchat.ui.screen;

class AdapterSetter implements Runnable {
    final MUCInfoScreen screen;

    AdapterSetter(final MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.memberListView.setAdapter(this.screen.memberAdapter);
    }
}
