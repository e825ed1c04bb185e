/*
 * Posted by ImageProcessHandler to the UI thread: shows the error text as a short toast, then
 * calls notifyDataSetChanged on the activity's message adapter.
 */
package com.rensario.encchat.conversation;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    final ImageProcessHandler handler;
    final String lastError;

    public ShowToastRunnable(ImageProcessHandler handler, String lastError) {
        this.handler = handler;
        this.lastError = lastError;
    }

    @Override
    public void run() {
        Toast.makeText(this.handler.activity.context, this.lastError, Toast.LENGTH_SHORT).show();
        this.handler.activity.messageAdapter.notifyDataSetChanged();
    }
}
