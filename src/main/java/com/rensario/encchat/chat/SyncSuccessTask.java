/*
 * Acts as a contact-processor callback: once a sync finishes, it stores a status "1" JSON record
 * through AppPreferences.setContactLoop. It then broadcasts the contact-refresh action with
 * FISNISH_SYNC set to true. It reaches its context through the ContactObserver that created it.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.contact2.AddContactFragment;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SyncSuccessTask extends ContactProcessor
{

    final ContactObserver  observer;

    SyncSuccessTask(ContactObserver contactObserver, Context context)
    {
        super(context);
        observer = contactObserver;
    }

    @Override
    public void onSyncFinished() {
        AppLogger.logInfo("CustomContentObserver", "Sync Contacts Successful");
        JSONObject jsonobject ;

        jsonobject = new JSONObject();
        try
        {
            // The broadcast sits inside the same try, so a JSONException from put skips it.
            // Preferences are written only when there is a context, but the broadcast is sent even
            // when the context is null.
            jsonobject.put("status","1");
            if(observer.sync.context != null){
                AppPreferences.initInstance(observer.sync.context).setContactLoop(jsonobject.toString());
            }



            Bundle extras = new Bundle();
            extras.putBoolean("FISNISH_SYNC", true);
            LocalBroadcastHelper.getInstance().sendBroadcast(this.observer.sync.context, AddContactFragment.ACTION_REFRESH_CONTACTS, extras);


        }
        catch(JSONException jsonexception)
        {
            AppLogger.logException(ContactObserverManager.class.getSimpleName(), jsonexception);
        }



    }

}
