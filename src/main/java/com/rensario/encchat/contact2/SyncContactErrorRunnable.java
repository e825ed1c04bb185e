package com.rensario.encchat.contact2;

import com.rensario.encchat.app.R;
import com.rensario.encchat.snackbar.ClickHandler;

class SyncContactErrorRunnable implements Runnable {
  
  SyncContactErrorRunnable(ContactSyncCallback s) {

    this.fragment = s;

  }
  
  public void run() {

    ClickHandler sb = ClickHandler.create(
        fragment.fragment.getSherlockActivity(),
        fragment.getString(R.string.syncContactError),
        ClickHandler.STYLE_ALERT);
    sb.setLayoutId(R.layout.layout_sync_contact);
    sb.show();

  }

  final ContactSyncCallback fragment;

}
