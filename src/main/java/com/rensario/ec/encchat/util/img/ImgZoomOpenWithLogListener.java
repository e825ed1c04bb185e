/*
 * Click handler that, like ImgZoomOpenListener, calls OfflineManager.setLongDelay, starts
 * ImgViewZoom with the jid and "fileType" 20, and dismisses the dialog. Its click path is the same
 * step for step.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.rensario.encchat.app.OfflineManager;

final class ImgZoomOpenWithLogListener implements View.OnClickListener {

    final Activity activity;
    final String jid;
    final Dialog dialog;

    ImgZoomOpenWithLogListener(Activity activity, String jid, Dialog dialog) {
        this.activity = activity;
        this.jid = jid;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        OfflineManager.setLongDelay();
        // This is an explicit intent, so only ImgViewZoom is started.
        Intent viewImage = new Intent(activity, ImgViewZoom.class);
        viewImage.putExtra("jid", jid);
        viewImage.putExtra("fileType", 20);
        activity.startActivity(viewImage);
        dialog.dismiss();
    }
}
