/*
 * Button handler that runs the activity's testRemoteCall on click, which calls setAll on the
 * connected service.
 */
package com.rensario.encchat.bind;

import android.view.View;

class KillClickListener implements View.OnClickListener {
    final RemoteServiceActivity activity;

    KillClickListener(RemoteServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.testRemoteCall();
    }

}
