/*
 * Runnable that deletes the file at a given path on a background thread. ImageSelector uses it to
 * remove a capture after decoding, and it ignores any failure.
 */
package com.rensario.ec.encchat.util.img;

import java.io.File;

class TempFileDeleter implements Runnable {

    final ImageSelector owner;
    final String path;

    TempFileDeleter(final ImageSelector owner, final String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            final File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (final Exception e) {
        }
    }

}
