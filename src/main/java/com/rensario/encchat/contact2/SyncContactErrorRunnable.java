/*
 * Shows an alert notice with the contact sync error text, attached to the sync contact layout,
 * using the activity reached through the callback's fragment.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.app.R;
import com.devspark.appmsg.AppMsg;

class SyncContactErrorRunnable implements Runnable {
  
  SyncContactErrorRunnable(ContactSyncCallback s) {

    this.fragment = s;

  }
  
  public void run() {

    AppMsg sb = AppMsg.makeText(
        fragment.fragment.getSherlockActivity(),
        fragment.getString(R.string.syncContactError),
        AppMsg.STYLE_ALERT);
    sb.setParent(R.layout.layout_sync_contact);
    sb.show();

  }

  final ContactSyncCallback fragment;

}
