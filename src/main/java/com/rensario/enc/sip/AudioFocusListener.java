package com.rensario.enc.sip;

import android.media.AudioManager;

class AudioFocusListener
  implements AudioManager.OnAudioFocusChangeListener
{
  final ForegroundService service;

  AudioFocusListener(ForegroundService paramForegroundService)
  {
    this.service = paramForegroundService;
  }

  /**
   * Every focus change falls to the default case, so nothing reacts to gaining or losing focus.
   */
  public void onAudioFocusChange(int paramInt)
  {
    switch (paramInt)
    {
    default:
      return;
    }
  }
}
