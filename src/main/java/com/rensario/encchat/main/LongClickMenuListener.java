/*
 * Acts on the item picked from the chat long-press menu. Item 0 opens ProfileHome for a one-to-one
 * id or MUCInfoScreen for a group id. Item 1 asks ChatFragment to show its delete dialog, and for
 * a group id it does so only while the network is connected. Any other index does nothing.
 */
package com.rensario.encchat.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.profile.ProfileHome;
import com.rensario.encchat.ui.screen.MUCInfoScreen;

import app.chat.Conversation;

class LongClickMenuListener implements DialogInterface.OnClickListener
{
  final ChatLongClickListener parent;
  final Conversation conversation;
  /**
   * The id that ChatLongClickListener read from the conversation. Case 1 reads it from the
   * conversation again instead of using this field.
   */
  final String jid;
  
  LongClickMenuListener(final ChatLongClickListener parent,
      final Conversation conversation, final String jid)
  {
    this.parent = parent;
    this.conversation = conversation;
    this.jid = jid;
  }

  @Override
  public void onClick(final DialogInterface arg0, final int which)
  {
    switch (which)
    {
    case 0:
    {
      final String displayName = this.conversation.getTitle();
      final String conversationId = this.conversation.getLastMessageTime();
      if (!MucHelper.isMucJid(this.jid))
      {
        final Intent intent = new Intent(
            this.parent.chatFragment.getActivity(), ProfileHome.class);
        intent.putExtra("DISPLAY_NAME", displayName);
        intent.putExtra("JID", conversationId);
        this.parent.chatFragment.startActivity(intent);
      }
      else
      {
        final Intent intent =
          new Intent(parent.chatFragment.getActivity(), MUCInfoScreen.class);
        final Bundle bundle = new Bundle();
        // The conference id is the part of the jid before the first '@', so "room@server" gives
        // "room". A jid without '@' is used whole, and a null jid leaves the id null.
        String target = null;
        if (jid != null)
        {
          int index = jid.indexOf("@");
          if (index != -1)
          {
            target = jid.substring(0, index);
          }
          else
          {
            target = jid;
          }
        }
        bundle.putString("CONFERENCEID", target);
        bundle.putString("JID", jid);
        intent.putExtras(bundle);
        parent.chatFragment.startActivity(intent);
      }
      break;
    }
    case 1:
    {
      if (!MucHelper.isMucJid(conversation.getLastMessageTime()))
      {
        ChatFragment.showDeleteDialogFor(parent.chatFragment, conversation);
      }
      else
      {
        // Deleting a group conversation requires a network connection. When offline, the
        // no-connection dialog is shown instead of the delete dialog.
        if (Validator.isNetworkConnected(parent.chatFragment.activity))
        {
          ChatFragment.showDeleteDialogFor(parent.chatFragment, conversation);
        }
        else
        {
          Validator.showInfoDialog(parent.chatFragment.activity,
              R.string.no_connection_message);
        }
      }
      break;
    }
    }
  }
}
