/*
 * Touch listener that makes the display-name field's cursor visible on any touch; returning false
 * lets the touch continue to the field's normal handling.
 */
package com.rensario.encchat.ui.screen;

import android.view.MotionEvent;
import android.view.View;

class CursorShowListener implements View.OnTouchListener {
    final MUCInfoScreen screen;

    CursorShowListener(final MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.screen.displayNameEdit.setCursorVisible(true);
        return false;
    }
}
