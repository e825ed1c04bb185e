/*
 * Touch listener that turns the PinBlockSettingsScreen submit button's text white on any touch and
 * returns false, so the touch still reaches the button's normal click handling.
 */
package com.rensario.encchat.ui.screen;

import android.view.MotionEvent;
import android.view.View;

import com.rensario.encchat.app.R;

class TextColorTouchListener implements View.OnTouchListener {
    final PinBlockSettingsScreen screen;

    TextColorTouchListener(final PinBlockSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.screen.btnSubmit.setTextColor(this.screen.getResources().getColor(R.color.white));
        return false;
    }
}
