/*
 * Deletes the file and both possible thumbnails of every listed media item from external storage,
 * then clears the matching database records through DbFacade.deleteAllJzFiles.
 * FileCleaner.deleteOrphanFiles fills the list from DbFacade.getJzFiles and runs this on a new
 * thread; the cleaner supplies only its context.
 */
package com.rensario.ec.encchat.util.file;

import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.model2.MediaItem;

import java.io.File;
import java.util.ArrayList;

class DeleteAllFilesTask implements Runnable {

    final FileCleaner cleaner;

    private final ArrayList files;

    DeleteAllFilesTask(FileCleaner cleaner, ArrayList files) {
        this.cleaner = cleaner;
        this.files = files;
    }

    @Override
    public void run() {
        try {
            ArrayList<MediaItem> files = this.files;

            for (MediaItem mi : files) {

                    // The folder is joined to the file name with no separator added, so it must
                    // end in one itself; e.g. folder "photos/" and name "a.jpg" give ROOT_DIR +
                    // "photos/a.jpg".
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

            }
            // Reached only after the whole loop; an exception on any item skips this database
            // cleanup.
            DbFacade.deleteAllJzFiles(this.cleaner.context);
        } catch (Exception ex) {

        }
    }
}
