/*
 * Contract for publishing call progress (quality, duration, status and lifecycle events) to
 * SipEventListener observers that are added and removed through it.
 */
package com.rensario.enc.sip;

import com.rensario.enc.SipEventListener;

public interface CallUiListener {
    void notifyQualityChanged(float quality);

    void notifyDurationChanged(long time);

    void addListener(SipEventListener listener);

    void removeListener(SipEventListener listener);

    void notifyStatusChanged(String status);

    void notifyCallStarted();

    void notifyCallAnswered();

    void notifyCallEnded();
}
