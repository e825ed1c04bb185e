/*
 * Runnable that applies the given layout params to the member list and sets the count label to the
 * active member count followed by countSuffix, so three active members show "3" plus that suffix.
 */
package com.rensario.encchat.ui.screen;

import android.widget.LinearLayout;

class LayoutUpdater implements Runnable {
    final MUCInfoScreen screen;
    final LinearLayout.LayoutParams params;

    LayoutUpdater(MUCInfoScreen screen, LinearLayout.LayoutParams params) {
        this.screen = screen;
        this.params = params;
    }

    @Override
    public void run() {
        this.screen.memberListView.setLayoutParams(this.params);
        this.screen.memberCountView.setText(this.screen.conference.getActiveMembers().size() + this.screen.countSuffix);
    }
}
