package com.rensario.encchat.app;

/**
 * Switches the chat engine reads from the stored settings.
 */
public class FeatureFlags {

    /**
     * On when a read status is stored and is not "0", as the chat settings screen shows it.
     */
    public static boolean isReadReceiptEnabled() {
        String status = AppPreferences.initInstance(KryptoApplication.getInstance()).getReadStatus();
        return status != null && !status.equals("0");
    }
}
