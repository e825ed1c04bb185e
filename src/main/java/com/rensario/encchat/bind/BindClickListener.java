/*
 * Button handler that calls the activity's bindRemoteService on each click.
 */
package com.rensario.encchat.bind;

import android.view.View;

class BindClickListener implements View.OnClickListener {
    final RemoteServiceActivity activity;

    BindClickListener(RemoteServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bindRemoteService();
    }

}
