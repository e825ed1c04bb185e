package com.rensario.enc.sip;

import com.rensario.enc.SipEventListener;

/**
 * Callbacks from the call logic to the call screen for quality, duration, status, visibility and
 * finish.
 */
public interface CallUiListener {
    void onNetworkQuality(float quality);

    void onCallDuration(long duration);

    void addCallListener(SipEventListener listener);

    void removeCallListener(SipEventListener listener);

    void onStatusChanged(String status);

    void onShow();

    void onHide();

    void onFinish();
}
