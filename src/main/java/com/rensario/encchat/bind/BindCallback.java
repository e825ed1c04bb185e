/*
 * Receives notifications from the remote chat service and hands each one to its own NotifyTask
 * thread.
 */
package com.rensario.encchat.bind;

import com.encchat.remote.IRemoteServiceCallback;

class BindCallback extends IRemoteServiceCallback.Stub {

    final    BindHelper owner ;

    BindCallback(final BindHelper bindHelper)
    {
        this.owner=bindHelper ;
    }

    @Override
    public int getValue() {
        return 0;
    }

    @Override
    public void onNotify(final int type, final int resultCode, final String json) {


        // Returns at once so the binder thread is not held; separate threads mean notifications
        // may be handled out of order.
        new Thread(new NotifyTask(this,type,resultCode,json)).start();

    }
}
