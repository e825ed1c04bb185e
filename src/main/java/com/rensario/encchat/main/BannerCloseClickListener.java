/*
 * Close-button handler for the upgrade banner that UpgradeBannerListener reveals. It only hides
 * the banner, with no animation.
 */
package com.rensario.encchat.main;

import android.view.View;

class BannerCloseClickListener implements View.OnClickListener {
    final UpgradeBannerListener l;
    final View banner;

    BannerCloseClickListener(UpgradeBannerListener l, View banner) {
        this.l = l;
        this.banner = banner;
    }

    public void onClick(View v) {
        banner.setVisibility(View.GONE);
    }
}
