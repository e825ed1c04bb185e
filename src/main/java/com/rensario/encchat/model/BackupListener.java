/*
 * Callback a backup or restore task uses to report failure or completion.
 */
package com.rensario.encchat.model;

public interface BackupListener {
    void onError(String message);

    void onComplete();
}
