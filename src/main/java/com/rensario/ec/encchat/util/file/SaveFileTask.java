/*
 * Runnable behind UploadDownloadService.startDownload: on a new thread it refreshes the file's
 * timestamp through DbFacade, then downloads its URL into the images folder under its file name.
 */
package com.rensario.ec.encchat.util.file;

import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.model2.MediaItem;

class SaveFileTask implements Runnable {

    final UploadDownloadService service;

    private final MediaItem message;

    SaveFileTask(UploadDownloadService service, MediaItem ms) {
        this.service = service;
        this.message = ms;
    }

    @Override
    public void run() {

        String fname = this.message.fileName;
        DbFacade.updateFileTimestamp(this.service.context, fname);
        // downloadImage does nothing when that file already exists, yet the timestamp is updated
        // either way.
        this.service.downloadImage(this.message.fileUrl, fname);
    }
}
