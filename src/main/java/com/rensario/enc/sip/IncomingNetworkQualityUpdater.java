/*
 * Runnable that sets the incoming call screen's network quality label text and color from a
 * quality score.
 */
package com.rensario.enc.sip;

import android.graphics.Color;

import com.rensario.encchat.app.R;

class IncomingNetworkQualityUpdater
  implements Runnable
{
  final IncomingCallActivity activity;
  final float quality;

  IncomingNetworkQualityUpdater(IncomingCallActivity activity, float quality)
  {
    this.activity = activity;
    this.quality = quality;
  }

  public void run()
  {
    // The thresholds are 4.0 and above for excellent, 3.0 to under 4.0 for average, and anything
    // lower, NaN included, for poor in red. For example, 3.5 shows average in white.
    if (this.quality >= 4.0F)
    {
      this.activity.networkQualityStatusView.setTextColor(this.activity.getResources().getColor(R.color.white));
      this.activity.networkQualityStatusView.setText(this.activity.getResources().getString(R.string.call_network_quality_excellent));
    }
    else if (this.quality >= 3.0F)
    {
      this.activity.networkQualityStatusView.setTextColor(this.activity.getResources().getColor(R.color.white));
      this.activity.networkQualityStatusView.setText(this.activity.getResources().getString(R.string.call_network_quality_average));
    }
    else
    {
      this.activity.networkQualityStatusView.setText(this.activity.getResources().getString(R.string.call_network_quality_poor));
      this.activity.networkQualityStatusView.setTextColor(Color.RED);
    }
  }
}
