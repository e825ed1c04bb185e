/*
 * Banner image handler set by UpgradeBannerListener. It opens the store page through
 * StoreLinks.openProStore, then hides the banner.
 */
package com.rensario.encchat.main;

import android.view.View;

import enc.dallas.edition.StoreLinks;

class BannerImageClickListener implements View.OnClickListener {
    final UpgradeBannerListener l;
    final View banner;

    BannerImageClickListener(UpgradeBannerListener l, View banner) {
        this.l = l;
        this.banner = banner;
    }

    public void onClick(View v) {
        StoreLinks.openProStore();
        banner.setVisibility(View.GONE);
    }
}
