/*
 * Renders a numeric network quality score as a label on the call screen, choosing the text and
 * colour by threshold.
 */
package com.rensario.enc.sip;

import android.graphics.Color;

import com.rensario.encchat.app.R;

class NetworkQualityUpdater implements Runnable {
    final OutGoingCallActivity activity;
    final float quality;

    NetworkQualityUpdater(OutGoingCallActivity activity, float quality) {
        this.activity = activity;
        this.quality = quality;
    }

    @Override
    public void run() {
        // Thresholds are checked from the highest down: 4.2 gives the excellent text, 3.0 the
        // average text and 2.9 the poor text. Both upper bands are drawn in white.
        if (this.quality >= 4.0f) {
            this.activity.networkQualityStatusText.setTextColor(this.activity.getResources().getColor(R.color.white));
            this.activity.networkQualityStatusText.setText(this.activity.getResources().getString(R.string.call_network_quality_excellent));
        } else if (this.quality >= 3.0f) {
            this.activity.networkQualityStatusText.setTextColor(this.activity.getResources().getColor(R.color.white));
            this.activity.networkQualityStatusText.setText(this.activity.getResources().getString(R.string.call_network_quality_average));
        } else {
            // Poor is the catch-all, including NaN, because every comparison with NaN is false; it
            // is the only band drawn in red.
            this.activity.networkQualityStatusText.setText(this.activity.getResources().getString(R.string.call_network_quality_poor));
            this.activity.networkQualityStatusText.setTextColor(Color.RED);
        }
    }
}
