/*
 * Click handler that calls OfflineManager.setLongDelay, opens the ImgViewZoom activity for the
 * given jid with "fileType" 20 as an extra, and then dismisses the dialog it was shown from.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.rensario.encchat.app.OfflineManager;

final class ImgZoomOpenListener implements View.OnClickListener {

    final Activity activity;
    final String jid;
    final Dialog dialog;

    ImgZoomOpenListener(Activity activity, String jid, Dialog dialog) {
        this.activity = activity;
        this.jid = jid;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        OfflineManager.setLongDelay();
        // This is an explicit intent that names ImgViewZoom by class. ImgZoomOpenWithLogListener
        // sends the same two extras.
        Intent viewImage = new Intent(activity, ImgViewZoom.class);
        viewImage.putExtra("jid", jid);
        viewImage.putExtra("fileType", 20);
        activity.startActivity(viewImage);
        dialog.dismiss();
    }
}
