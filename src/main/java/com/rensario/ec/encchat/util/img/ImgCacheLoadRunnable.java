/*
 * Downloads one contact's avatar on a worker thread, then posts a DisplayImageRunnable through the
 * Handler to show it. The static list on AvatarImageLoader holds the contact ids that are being
 * downloaded, so a runnable for an id already in the list does nothing. After the download, the
 * display step runs only if the view is still tagged with this same Contact object and the weak
 * reference still holds a view.
 */
package com.rensario.ec.encchat.util.img;

import android.os.Handler;
import android.widget.ImageView;

import com.rensario.encchat.model.contact.Contact;

import java.lang.ref.WeakReference;

class ImgCacheLoadRunnable implements Runnable {

    final AvatarImageLoader owner;
    final Contact request;
    final ImageView view;
    final WeakReference viewRef;
    final Handler handler;

    ImgCacheLoadRunnable(AvatarImageLoader owner, Contact request, ImageView view, WeakReference viewRef, Handler handler) {
        this.owner = owner;
        this.request = request;
        this.view = view;
        this.viewRef = viewRef;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (AvatarImageLoader.arrayList.contains(request.getContactId()) == false) {
            AvatarImageLoader.arrayList.add(request.getContactId());
            owner.downloadAvatar(request);
            AvatarImageLoader.arrayList.remove(request.getContactId());
            // This is an identity compare, so a view that has been re-tagged with another Contact
            // gets no display post.
            if (view.getTag() == request) {
                ImageView imageViewByTag = (ImageView) viewRef.get();
                if (imageViewByTag != null) {
                    handler.post(new DisplayImageRunnable(this));
                }
            }
        }
    }
}
