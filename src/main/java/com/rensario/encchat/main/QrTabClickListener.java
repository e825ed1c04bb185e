/*
 * Handles clicks on the QR tab. It passes 1 in the lite edition and 2 otherwise, which selectTab
 * maps to the QR highlight either way, and moves the pager to that same index.
 */
package com.rensario.encchat.main;

import android.view.View;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;

class QrTabClickListener implements View.OnClickListener {
    final AppSettingsFragment fragment;

    QrTabClickListener(AppSettingsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean isLite = AppEdition.getEdition() == EditionType.LITE;
        int indexTab = isLite ? 1 : 2;
        this.fragment.selectTab(indexTab);
        this.fragment.pager.setCurrentItem(indexTab);
    }
}
