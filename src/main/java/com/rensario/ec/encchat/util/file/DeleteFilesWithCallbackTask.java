/*
 * Runs the same matching deletion as for a conversation, but keyed by a jid from the caller and
 * followed by a callback. FileCleaner.deleteFilesThenRun starts it on a new thread. When the loop
 * ends, normally or through an exception, the parent runnable runs on that same worker thread.
 */
package com.rensario.ec.encchat.util.file;

import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.model2.MediaItem;

import java.io.File;
import java.util.ArrayList;

class DeleteFilesWithCallbackTask implements Runnable {

    final FileCleaner cleaner;

    private final ArrayList files;
    private final String jid;
    private final Runnable parent;

    DeleteFilesWithCallbackTask(FileCleaner cleaner, ArrayList files, String jid, Runnable parent) {
        this.cleaner = cleaner;
        this.files = files;
        this.jid = jid;
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            ArrayList<MediaItem> files = this.files;
            for (MediaItem mi : files) {

                // A null lookup falls back to the jid itself, so matching still works for names
                // DbFacade does not know.
                String systemFileName = DbFacade.getSystemFileName(this.cleaner.context, this.jid);
                if (systemFileName == null) {
                    systemFileName = this.jid;
                }
                // Items whose jid and file name both differ from the key are left alone.
                if (systemFileName.equals(mi.jid) || systemFileName.equals(mi.fileName)) {

                    File file = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + mi.folder + mi.fileName);

                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "photo_tb/" + mi.thumbName);

                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "video_tb/" + mi.thumbName);

                    if (file.exists()) {
                        file.delete();
                    }

                    DbFacade.deleteFileByServerName(this.cleaner.context, this.jid);


                }
            }
        } catch (Exception ex) {

        }
        // Outside the try, so the callback runs even when deletion stopped early; callers must not
        // assume it runs on the main thread.
        if (this.parent != null) {
            this.parent.run();
        }
    }
}
