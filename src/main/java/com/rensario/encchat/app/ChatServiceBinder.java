/*
 * Binder stub that the chat service gives to clients. It reports the process id, and sends
 * incoming values either straight back through callBackResponse or into a BackgroundProcessor. It
 * also adds and removes client callbacks in the service's callback list.
 */
package com.rensario.encchat.app;

import android.os.Process;

import com.encchat.remote.IRemoteService;
import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.bind.BackgroundProcessor;

class ChatServiceBinder extends IRemoteService.Stub {

    final ChatService service;

    ChatServiceBinder(ChatService chatService) {
        super();
        service = chatService;
    }

    @Override
    public int getPid() {
        return Process.myPid();
    }

    @Override
    public void setNamedValue(int case_id, int msgType, String data) {
        AppLogger.logInfo("ChatService", "incoming:send:" + case_id + ":" + msgType + ":" + data);
        // Id -99 is echoed back. A separator and the current time in ms are appended to the data,
        // so "abc" becomes "abc-----" followed by the millis.
        if (case_id == -99) {
            data = data + "-----" + System.currentTimeMillis();
            service.callBackResponse(case_id, msgType, data);
        } else {
            // Every other id goes to a new BackgroundProcessor built with the shared static
            // context. The instance is not kept.
            new BackgroundProcessor(ChatService.appContext, case_id, msgType, data);
        }
    }

    @Override
    public void setAll(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue) {
    }

    @Override
    public void registerCallback(IRemoteServiceCallback callback) {
        // A null callback is skipped rather than registered; unregister does the same.
        if (callback != null)
            service.callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(IRemoteServiceCallback callback) {
        if (callback != null)
            service.callbacks.unregister(callback);
    }

}
