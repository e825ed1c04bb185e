/*
 * Button handler that calls the activity's unbindRemoteService on click; that method returns early
 * when nothing is bound.
 */
package com.rensario.encchat.bind;

import android.view.View;

class UnbindClickListener implements View.OnClickListener {
    final RemoteServiceActivity activity;

    UnbindClickListener(RemoteServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unbindRemoteService();
    }

}
