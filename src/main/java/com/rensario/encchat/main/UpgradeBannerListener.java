/*
 * Click handler that reveals the upgrade banner inside root. Each click wires the banner image to
 * BannerImageClickListener and the close button to BannerCloseClickListener. It then slides the
 * banner up with the bottom_up animation and makes it visible.
 */
package com.rensario.encchat.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rensario.encchat.app.R;

class UpgradeBannerListener implements View.OnClickListener {
    final ContactsFragment f;
    final View root;

    UpgradeBannerListener(ContactsFragment f, View r) {
        this.f = f;
        root = r;
    }

    private void showBanner() {
        View banner = root.findViewById(R.id.rl_upgrade_pro_on_contact);
        View image = root.findViewById(R.id.image);
        // Listeners are set again on every click, replacing the ones from earlier clicks.
        image.setOnClickListener(new BannerImageClickListener(this, banner));

        View closeButton = root.findViewById(R.id.btn_pro_banner_close);
        closeButton.setOnClickListener(new BannerCloseClickListener(this, banner));
        Animation slideUpAnimation = AnimationUtils.loadAnimation(f.getActivity(), R.anim.bottom_up);
        banner.startAnimation(slideUpAnimation);
        // Visibility is set right after the animation starts, so the banner is drawn while it
        // slides in.
        banner.setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        showBanner();
    }
}
