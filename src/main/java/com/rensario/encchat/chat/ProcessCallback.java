/*
 * Two-outcome callback with no data: onSuccess or onFailure.
 */
package com.rensario.encchat.chat;

public interface ProcessCallback {
    void onSuccess();
    void onFailure();
}
