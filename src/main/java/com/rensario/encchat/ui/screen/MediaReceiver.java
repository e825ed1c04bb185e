/*
 * On each broadcast it receives, starts a new MediaGroupLoader for the screen's JID. Because the
 * new loader restamps lastRefreshTime, earlier loaders and thumbnail tasks become stale.
 */
package com.rensario.encchat.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaReceiver extends BroadcastReceiver {
   final ProfileViewMedia media;

   MediaReceiver(ProfileViewMedia media) {
      this.media = media;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      (new MediaGroupLoader(this.media, this.media.getApplicationContext(), this.media.jid)).execute(new Void[0]);
   }
}
