/*
 * Holds a ChatService only weakly so the holder does not keep it alive; getService returns null
 * once it has been collected.
 */
package com.rensario.encchat.util;

import com.rensario.encchat.app.ChatService;

import java.lang.ref.WeakReference;

public class ChatServiceRef
{
  private WeakReference<ChatService> serviceRef;

  public ChatServiceRef(ChatService serviceParent)
  {
    this.serviceRef = new WeakReference<>(serviceParent);
  }

  public ChatService getService() {
    return serviceRef.get();
  }
}
