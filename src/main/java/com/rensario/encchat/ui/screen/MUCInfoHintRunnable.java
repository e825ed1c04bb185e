/*
 * Sets the display-name field's hint to whatever the screen's name resolver returns for the stored
 * conference id.
 */
package com.rensario.encchat.ui.screen;

class MUCInfoHintRunnable implements Runnable {
    final MUCInfoScreen screen;
    final String conferenceId;

    MUCInfoHintRunnable(MUCInfoScreen screen, String conferenceId) {
        this.screen = screen;
        this.conferenceId = conferenceId;
    }

    @Override
    public void run() {
        this.screen.displayNameEdit.setHint(this.screen.nameResolver.resolveName(this.conferenceId));
    }
}
