/*
 * Runs off the UI thread for MediaSaver.saveMedia. It picks an unused destination, copies the
 * decrypted media there and adds it to the media store. The handler carries the toast back to the
 * caller's thread.
 */
package com.rensario.encchat.action;

import android.os.Handler;

import java.io.File;

class SaveTask implements Runnable {
    final MediaSaver owner;
    final Handler handler;

    SaveTask(MediaSaver owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        File dstFile = owner.generateUniqueFile(owner.message);

        if (!dstFile.exists()) {
            owner.saveDecryptedFile(handler, dstFile);
            owner.addToMediaStore(dstFile);
        } else {
            owner.notifySaved(handler);
        }
    }
}
