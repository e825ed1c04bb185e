package com.rensario.ec.encchat.util.img;

/**
* Callback runnable posted to the handler to display
* the image after download.
*/
class PostDisplayRunnable implements Runnable {
    final DownloadAndDisplayRunnable parent;

    PostDisplayRunnable(DownloadAndDisplayRunnable downloadRunnable) {
        parent = downloadRunnable;
    }

    @Override
    public void run() {
        // Runs on the handler's thread, after the refresh, and looks up the path by url.
        parent.loader.displayWithOptions(parent.loader.getImagePath(parent.jid), parent.imageView, parent.loader.options);
    }
}
