/*
 * Turns the PIN on in both the app settings and SettingsCache and caches the given string. It
 * records the current time as the last passcode change, stores a hash of the password and passes
 * the password itself to KeyManager.
 */
package com.rensario.encchat.ui.screen;

import app.settings.SettingsCache;

import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyManager;

class PinBlockSaveTask implements Runnable {
   final PinBlockSettingsScreen screen;
   final String cachedValue;
   final String password;

   PinBlockSaveTask(PinBlockSettingsScreen screen, String cachedValue, String password) {
      this.screen = screen;
      this.cachedValue = cachedValue;
      this.password = password;
   }

   @Override
   public void run() {
      this.screen.appSettings.setEnablePin(true);
      SettingsCache.setPinEnabled(true);
      SettingsCache.setCachedString(this.cachedValue);
      this.screen.appSettings.setLastChangePasscode(System.currentTimeMillis());
      // App settings keep only the SHA-256 hex of the password, not the password itself.
      this.screen.appSettings.setBlockPinSatay(CryptoUtils.sha256Hex(this.password));
      KeyManager.setUserPassword(this.screen.getApplicationContext(), this.password);
   }
}
