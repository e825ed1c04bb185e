/*
 * Background task that, only when the owner's delivery state is 5 or 51, calls prepareMedia and
 * posts a ViewInvalidateTask to the UI thread; any other state does nothing.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.widget.ImageView;

class ViewRefreshTask implements Runnable {
    final ConversationContentObject owner;
    final Activity activity;
    final ImageView imageView;

    ViewRefreshTask(ConversationContentObject o, Activity a, ImageView i) {
        owner = o;
        activity = a;
        imageView = i;
    }

    @Override
    public void run() {
        switch (owner.deliveryState) {
            case 5:
            case 51:
                owner.prepareMedia();
                activity.runOnUiThread(new ViewInvalidateTask(this));
                break;
        }
    }
}
