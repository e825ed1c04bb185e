/*
 * Process-wide holder, created once by SharingApplication, of the settings and BindHelper used to
 * send shared media, and the entry point that starts a share to one jid by showing a loading
 * dialog and handing the shared intent to ImageUtil through SharingCallback.
 */
package com.rensario.encchat.main.sharingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rensario.ec.encchat.util.img.ImageUtil;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.ui.screen.LoadingScreen;

public class SharingManager {

    private Context context;
    private static SharingManager instance;
    static BindHelper mediaSender;
    static AppPreferences appSettings;

    public SharingManager(Context appContext) {
        context = appContext;
    }
    /**
     * Channel id for a jid, derived by BindHelper.generateId from the jid and the fixed value 401.
     */
    int resolveChannel(String jid) {
        final int channelPref = 401;
        return BindHelper.generateId (jid, channelPref);
    }
    public static SharingManager getInstance() {
        if (SharingManager.instance == null) {
            throw new IllegalStateException("You have to call getInstance first");
        }
        return SharingManager.instance;
    }

    /**
     * Checked again under the class lock so two racing callers create one instance; later calls
     * ignore their context and keep the first settings and sender.
     */
    public static SharingManager initInstance(Context context) {
        if (SharingManager.instance == null) {
            synchronized (SharingManager.class) {
                if (SharingManager.instance == null) {
                    SharingManager.instance = new SharingManager(context.getApplicationContext());
                    appSettings = new AppPreferences(context);
                    mediaSender = new BindHelper(context);
                }
            }
        }
        return SharingManager.instance;
    }

    public void shareToConversation(Activity activity, String jid, Intent shareIntent) {
        final LoadingScreen progressDialog = new LoadingScreen(activity);
        // The dialog show is posted to the UI thread; SharingCallback dismisses it when the send
        // finishes or fails.
        activity.runOnUiThread(new ShowDialogRunnable(this, progressDialog));
        ImageUtil util = new SharingCallback(this,-1, jid, progressDialog, activity);
        util.onActivityResult(activity, 611, Activity.RESULT_OK, shareIntent,jid);
    }
    
}
