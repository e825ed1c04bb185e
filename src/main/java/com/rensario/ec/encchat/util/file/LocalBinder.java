/*
 * Binder that UploadDownloadService.onBind returns, so clients bound in the same process can reach
 * the service instance directly.
 */
package com.rensario.ec.encchat.util.file;

import android.os.Binder;

public class LocalBinder extends Binder {

    final UploadDownloadService service;

    public LocalBinder(UploadDownloadService service) {
        this.service = service;
    }

    public UploadDownloadService getService() {
        return this.service;
    }
}
