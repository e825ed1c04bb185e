package com.rensario.ec.encchat.util.img;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
* Runnable that refreshes a profile image and, while the view is still
* referenced, posts its display to the handler.
*/
class DownloadAndDisplayRunnable implements Runnable {
    final ImageView imageView;

    final AvatarImageLoader loader;

    final String jid;

    final WeakReference viewRef;

    final Handler handler;

    DownloadAndDisplayRunnable(AvatarImageLoader avatarLoader, String jid, WeakReference reference, Handler mainHandler, ImageView view) {
        loader = avatarLoader;
        this.jid = jid;
        viewRef = reference;
        handler = mainHandler;
        imageView = view;
    }

    @Override
    public void run() {
        // The refresh runs on the calling thread. Display is posted only while the weak reference
        // still resolves, so a collected view gets no display call.
        loader.refreshProfile(jid);
        if (((ImageView) viewRef.get()) != null) {
            handler.post(new PostDisplayRunnable(this));
        }
    }
}
