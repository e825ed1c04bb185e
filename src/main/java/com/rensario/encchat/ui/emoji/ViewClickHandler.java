/*
 * Receives the view whose click triggered the callback.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

public interface ViewClickHandler {
    public void onViewClicked(View view);
}
