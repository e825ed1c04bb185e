/*
 * Downloads the group logo for the zoom screen's JID in the background while the screen's progress
 * dialog shows. On success the file is read back through ImageGrabUtil with a
 * ProfileImageLoadCallback. On failure the default drawable is shown instead.
 */
package com.rensario.encchat.ui.screen;

import android.os.AsyncTask;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.ImageGrabUtil;
import com.rensario.encchat.app.R;

class ProfileImageLoadTask extends AsyncTask<Void, Void, Boolean> {
   final ProfileImageZoom zoom;

   ProfileImageLoadTask(ProfileImageZoom zoom) {
      this.zoom = zoom;
   }

   @Override
   protected Boolean doInBackground(Void... params) {
      return ImageGrabUtil.getInstance().downloadGroupLogo(this.zoom.jid);
   }

   @Override
   protected void onPostExecute(Boolean loaded) {
      super.onPostExecute(loaded);
      AppLogger.logInfo("ProfileImageZoom", "onPostExecute:" + loaded);
      // The dialog is closed before the file read starts, so the read shows no progress.
      this.zoom.progressDialog.dismiss();
      if(loaded.booleanValue()) {
         ProfileImageLoadCallback callback = new ProfileImageLoadCallback(this);
         ImageGrabUtil.getInstance().grabFromFileSystem(this.zoom.jid, callback);
      } else {
         this.zoom.profileImageView.setImageResource(R.drawable.one);
      }

   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      // The screen's progressDialog must exist before execute is called, because this task only
      // sets its message and shows it.
      this.zoom.progressDialog.setMessage(this.zoom.getResources().getString(R.string.Loading));
      this.zoom.progressDialog.show();
   }
}
