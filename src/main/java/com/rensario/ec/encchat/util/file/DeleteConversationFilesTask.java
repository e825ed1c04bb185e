/*
 * Deletes the files and thumbnails of the media items that belong to one conversation, then
 * removes their database records. FileCleaner.deleteConversationFiles supplies the items from
 * DbFacade.getFilesByJid and starts this on a new thread. An item is touched only when it matches
 * the name resolved from the conversation's display name.
 */
package com.rensario.ec.encchat.util.file;

import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.conversation.ConversationContentData;
import com.rensario.encchat.model2.MediaItem;

import java.io.File;
import java.util.ArrayList;

class DeleteConversationFilesTask implements Runnable {

    final FileCleaner cleaner;

    private final ArrayList files;
    private final ConversationContentData data;

    DeleteConversationFilesTask(FileCleaner cleaner, ArrayList files, ConversationContentData data) {
        this.cleaner = cleaner;
        this.files = files;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            ArrayList<MediaItem> files = this.files;
            for (MediaItem mi : files) {

                // Resolved again for every item; when DbFacade has no system file name for the
                // display name, the display name itself becomes the key.
                String systemFileName = DbFacade.getSystemFileName(this.cleaner.context, this.data.getDisplayName());
                if (systemFileName == null) {
                    systemFileName = this.data.getDisplayName();
                }
                // An item matches by either its jid or its file name; e.g. key "bob" matches an
                // item whose jid is "bob", whatever its file name.
                if (systemFileName.equals(mi.jid) || systemFileName.equals(mi.fileName)) {

                    File file = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + mi.folder + mi.fileName);

                    if (file.exists()) {
                        file.delete();
                    }
                    // The item's kind is not checked, so the thumbnail name is tried in both
                    // thumbnail folders, and absent files are skipped.
                    file = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "photo_tb/" + mi.thumbName);

                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "video_tb/" + mi.thumbName);

                    if (file.exists()) {
                        file.delete();
                    }

                    // Called once per matching item, and always with the display name rather than
                    // the item's own name.
                    DbFacade.deleteFileByServerName(this.cleaner.context, this.data.getDisplayName());


                }
            }
        } catch (Exception ex) {

        }
    }
}
