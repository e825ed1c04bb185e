/*
 * Closes the AboutUs screen when the view this listener is attached to is clicked.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class AboutUsFinishListener implements View.OnClickListener {
    final AboutUs aboutUs;

    AboutUsFinishListener(AboutUs aboutUs) {
        this.aboutUs = aboutUs;
    }

    public void onClick(View v) {
        aboutUs.finish();
    }
}
