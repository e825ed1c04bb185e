/*
 * Implements press-back-twice-to-exit on the notification screen by counting back key events in
 * the fragment's backPressCount and posting an ExitResetRunnable that zeroes the count after two
 * seconds.
 */
package com.rensario.encchat.main;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rensario.encchat.app.R;

class BackKeyListener implements View.OnKeyListener {
    final NotificationFragment fragment;

    BackKeyListener(NotificationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The action is not checked, so key down and key up each count. One press makes the count
        // 2 and shows the toast; a second press inside the window makes it 4 and finishes the
        // activity. Earlier resets are not cancelled, so the first one clears the count two
        // seconds after the first event.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        this.fragment.backPressCount++;
        if (fragment.backPressCount == 4) {
            fragment.getActivity().finish();
        } else {
            if (fragment.backPressCount == 2) {
                Toast.makeText(fragment.getActivity(), R.string.ok_click_back_to_exit, Toast.LENGTH_SHORT).show();
            }
            Handler handler = new Handler();
            handler.postDelayed(new ExitResetRunnable(this), 2000L);
        }
        // Every back event is consumed, so the activity's own back handling never runs while this
        // view has focus.
        return true;
    }
}
