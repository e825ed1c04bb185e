/*
 * Click handler that closes the NotificationSettings activity through finish, returning to the
 * previous screen in the back stack.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final NotificationSettings settings;

    FinishClickListener(final NotificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        this.settings.finish();
    }
}
