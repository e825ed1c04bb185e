/*
 * Loads a contact's visible media files from the database on a background thread and sorts them
 * into sections keyed by month or year. It then hands the map and the ordered keys to
 * ProfileViewMedia.renderSections on the UI thread. Each loader writes the shared static
 * ProfileViewMedia.lastRefreshTime when it is built. If a newer loader has been built since, or
 * the screen has reset the stamp, both the grouping and the render are skipped. A LoadingScreen is
 * built before the work and dismissed after it.
 */
package com.rensario.encchat.ui.screen;

import android.content.Context;
import android.os.AsyncTask;

import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.HashMap;

class MediaGroupLoader extends AsyncTask<Void, Void, Void> {
   final ProfileViewMedia media;
   ArrayList<MediaItem> items = null;
   ArrayList<MediaItem> currentGroup = new ArrayList();
   /**
    * Maps each section key to its items. Keys are month values for the current year and year
    * values otherwise.
    */
   final HashMap<Integer, ArrayList<MediaItem>> groups = new HashMap();
   /**
    * Keys in the order they were first seen, which sets the order in which sections reach
    * renderSections.
    */
   final ArrayList<Integer> groupKeys = new ArrayList();
   private Context context;
   private String jid;
   LoadingScreen progressDialog;
   private long startTime;

   public MediaGroupLoader(ProfileViewMedia media, Context context, String jid) {
      this.media = media;
      this.context = context;
      this.jid = jid;
      // Stamps the shared refresh time. Loaders and thumbnail tasks holding an older stamp no
      // longer match it and treat themselves as stale.
      ProfileViewMedia.lastRefreshTime = System.currentTimeMillis();
      this.startTime = ProfileViewMedia.lastRefreshTime;
   }

   // Groups media of the current year by month and older media by year
   @Override
   protected Void doInBackground(Void... params) {
      // Skips the database query entirely when another loader was built after this one.
      if(this.startTime == ProfileViewMedia.lastRefreshTime) {
         this.items = ContactDatabase.getInstance(this.context).getVisibleFilesByJid(this.jid);
         TimeStampFormatter formatter = TimeStampFormatter.getInstance();
         int currentYear = formatter.getYear(System.currentTimeMillis());

         for(int i = 0; i < this.items.size(); ++i) {
            // Items whose status is DELETED, in any letter case, get no section.
            if(!"DELETED".equalsIgnoreCase(((MediaItem)this.items.get(i)).status)) {
               // The stored timestamp goes through TimeSync.adjustTime before its month and year
               // are read.
               long time = TimeSync.getInstance().adjustTime(Long.valueOf(((MediaItem)this.items.get(i)).timestamp).longValue());
               int rawMonth = formatter.getMonth(time);
               int month = rawMonth;
               // A negative month from the formatter falls back to 1, so the item still lands in a
               // section.
               if(rawMonth < 0) {
                  month = 1;
               }

               int rawYear = formatter.getYear(time);
               int year = rawYear;
               // A negative year likewise becomes 1, which never equals the current year, so the
               // item is keyed by year.
               if(rawYear < 0) {
                  year = 1;
               }

               // Current-year items use the month as key. Items from any other year use the year
               // value itself.
               if(year == currentYear) {
                  if(this.groupKeys.contains(Integer.valueOf(month))) {
                     this.currentGroup.add(this.items.get(i));
                  } else {
                     this.groupKeys.add(Integer.valueOf(month));
                     this.currentGroup = new ArrayList();
                     this.currentGroup.add(this.items.get(i));
                  }

                  this.groups.remove(Integer.valueOf(month));
                  this.groups.put(Integer.valueOf(month), this.currentGroup);
               } else {
                  if(this.groupKeys.contains(Integer.valueOf(year))) {
                     this.currentGroup.add(this.items.get(i));
                  } else {
                     this.groupKeys.add(Integer.valueOf(year));
                     this.currentGroup = new ArrayList();
                     this.currentGroup.add(this.items.get(i));
                  }

                  this.groups.remove(Integer.valueOf(year));
                  this.groups.put(Integer.valueOf(year), this.currentGroup);
               }
            }
         }
      }

      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      // Only the newest loader renders. A stale loader still dismisses its own dialog below.
      if(this.startTime == ProfileViewMedia.lastRefreshTime) {
         this.media.renderSections(this.groups, this.groupKeys);
      }

      if(this.progressDialog != null) {
         this.progressDialog.dismissDialog();
      }

   }

   @Override
   protected void onProgressUpdate(Void... values) {
      if(this.progressDialog != null) {
         this.progressDialog.showDialog();
      }
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      // Built before the background work starts so onPostExecute has a dialog to dismiss. It can
      // be cancelled, but a tap outside it does not close it.
      this.progressDialog = new LoadingScreen(this.context);
      this.progressDialog.enableCancel();
      this.progressDialog.disableCancelOnTouchOutside();
   }
}
