/*
 * Handles clicks on the emails tab: it marks that tab as the only selected one, restyles the tabs
 * and moves the pager to page 1, whose settled scroll then calls selectTab(1) again.
 */
package com.rensario.encchat.main;

import android.view.View;

class EmailsTabClickListener implements View.OnClickListener {
    final AppSettingsFragment fragment;

    EmailsTabClickListener(AppSettingsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.emailsTab.setSelected(true);
        this.fragment.generalTab.setSelected(false);
        this.fragment.qrTab.setSelected(false);
        this.fragment.updateTabStyles();
        this.fragment.pager.setCurrentItem(1);
    }
}
