/*
 * Handles the confirm button of a friend-request dialog for one contact. Without a network it
 * cancels the dialog and shows the no-connection message, and nothing else runs. Otherwise it
 * starts the friend-add request in the background and lowers the stored contact-OK counter. It
 * then cancels the dialog and two notifications.
 */
package com.rensario.enc.sip;

import android.app.Activity;
import android.content.DialogInterface;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.notification.NotificationProcessor;

class FriendApprovalListener
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  final Contact callInfo;
  final CallManager parent;

  FriendApprovalListener(CallManager callManager, Activity activity, Contact contact)
  {
    this.parent = callManager;
    this.activity = activity;
    this.callInfo = contact;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // The network check comes before any request, so an offline click changes neither the counter
    // nor the notifications.
    if (!ChatService.isNetworkConnected(this.activity))
    {
      dialog.cancel();
      this.parent.showNoConnectionMessage(this.activity);
      return;
    }
    this.parent.requestFriendAddInBackground(this.activity, this.callInfo);
    AppPreferences preferences = AppPreferences.initInstance(this.parent.context);
    // The counter drops by one only while it is non-zero: for example 2 becomes 1, and 0 stays 0.
    if (preferences.getContactOk() != 0)
      preferences.setContactOk(preferences.getContactOk() - 1);
    dialog.cancel();
    NotificationProcessor.getInstance().cancelNotification(732);
    NotificationProcessor.getInstance().cancelNotification(734);
  }
}
