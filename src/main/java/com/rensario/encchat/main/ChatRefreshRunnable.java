/*
 * Runnable that reloads the chat fragment's conversations by calling loadConversations when it
 * runs.
 */
package com.rensario.encchat.main;

class ChatRefreshRunnable implements Runnable
{
  final ChatFragment fragment;

  ChatRefreshRunnable(final ChatFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    fragment.loadConversations();
  }
}
