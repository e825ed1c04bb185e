/*
 * Callback contract that reports, by stanza id, whether a send succeeded or failed.
 */
package com.rensario.encchat.chat;

public interface SendCallback {
    void onSendSuccess(String stanzaId);
    void onSendFailure(String stanzaId);
}
