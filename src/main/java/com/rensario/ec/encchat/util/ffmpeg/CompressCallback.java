/*
 * Receives progress percentages, completion, and error lines during a video compression.
 */
package com.rensario.ec.encchat.util.ffmpeg;

public interface CompressCallback {
    public void onDone();
    public void onProgress(int progress);
    public void onError(String error);
}
