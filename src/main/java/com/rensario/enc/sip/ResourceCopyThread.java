package com.rensario.enc.sip;

import android.content.Context;

/**
 * Background thread that passes the app's private files directory to
 * CallManager.copyCallResources. That directory is also where copyRawResource writes, so the
 * existence checks match the copies.
 */
class ResourceCopyThread extends Thread {

    final CallManager callManager;
    final Context context;

    ResourceCopyThread(CallManager callManager, Context context) {
        this.callManager = callManager;
        this.context = context;
    }


    @Override
    public void run() {

        callManager.copyCallResources(context.getFilesDir().getAbsolutePath(), context);
    }
}
