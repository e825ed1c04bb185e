/*
 * Stops and releases the manager's ringback player, but only when one exists and is still playing;
 * the field itself is left pointing at the released player.
 */
package com.rensario.enc.sip;

/**
 * Task stops the ring back tone.
 */
class RingbackStopTask implements Runnable {

    final SipManager manager;

    RingbackStopTask(SipManager linphoneManager) {
        this.manager = linphoneManager;
    }

    @Override
    public void run() {
        if (this.manager.mediaPlayer != null && this.manager.mediaPlayer.isPlaying()) {
            this.manager.mediaPlayer.stop();
            this.manager.mediaPlayer.release();
        }
    }
}
