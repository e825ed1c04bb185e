/*
 * Receives audio focus changes for a ForegroundService; every focus change value falls to the
 * default branch and returns without doing anything.
 */
package com.rensario.enc.sip;

import android.media.AudioManager;

class AudioFocusListener
  implements AudioManager.OnAudioFocusChangeListener
{
  final ForegroundService service;

  AudioFocusListener(ForegroundService service)
  {
    this.service = service;
  }

  public void onAudioFocusChange(int focusChange)
  {
    switch (focusChange)
    {
    default:
      return;
    }
  }
}
