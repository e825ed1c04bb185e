/*
 * Opens the gallery pager for one media item when tapped. It passes the chat JID, the item's file
 * name and its index as extras, then waits for a result.
 */
package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensario.encchat.model2.MediaItem;

class MediaClickListener implements View.OnClickListener {
   final ProfileViewMedia media;
   private int index;
   private MediaItem item;
   private String jid;

   public MediaClickListener(ProfileViewMedia media, MediaItem item, int index, String jid) {
      this.media = media;
      this.index = index;
      this.item = item;
      this.jid = jid;
   }

   @Override
   public void onClick(View view) {
      Intent intent = new Intent(this.media, GalleryViewPagerActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("JID", this.jid);
      bundle.putString("FILENAME_SYS", this.item.fileName);
      bundle.putInt("currentIndex", this.index);
      intent.putExtras(bundle);
      // Uses request code 1, the same code the grid click in ProfileViewMedia uses.
      this.media.startActivityForResult(intent, 1);
   }
}
