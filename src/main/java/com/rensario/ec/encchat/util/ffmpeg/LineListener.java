/*
 * Receives each output line from runCommand as it is read.
 */
package com.rensario.ec.encchat.util.ffmpeg;

interface LineListener {
    public void onLine(String line);
}
