/*
 * Callback for PullToUpdateListView, receiving the list and the pull distance when the finger is
 * lifted.
 */
package com.rensario.encchat.app;

import android.view.View;

public abstract class OnPullToUpdateListener {
    public abstract void onPull(View view, int i);
}
