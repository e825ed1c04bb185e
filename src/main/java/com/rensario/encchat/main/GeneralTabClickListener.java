/*
 * Handles clicks on the general tab: it marks that tab as the only selected one, restyles all
 * three tabs, then moves the pager to page 0.
 */
package com.rensario.encchat.main;

import android.view.View;

class GeneralTabClickListener implements View.OnClickListener {
    final AppSettingsFragment fragment;

    GeneralTabClickListener(AppSettingsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.generalTab.setSelected(true);
        this.fragment.emailsTab.setSelected(false);
        this.fragment.qrTab.setSelected(false);
        this.fragment.updateTabStyles();
        this.fragment.pager.setCurrentItem(0);
    }
}
