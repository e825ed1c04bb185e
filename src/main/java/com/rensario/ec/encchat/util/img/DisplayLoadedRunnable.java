/*
 * Posted by LoadAndDisplayRunnable once its copy finishes; it passes the parent's url and image
 * view to the loader's displayGroupImage.
 */
package com.rensario.ec.encchat.util.img;

/**
 * Runnable that displays a loaded group image.
 */
class DisplayLoadedRunnable implements Runnable {
    final LoadAndDisplayRunnable parent;

    DisplayLoadedRunnable(LoadAndDisplayRunnable loadRunnable) {
        parent = loadRunnable;
    }

    @Override
    public void run() {
        parent.loader.displayGroupImage(parent.url, parent.imageView);
    }
}
