/*
 * Starts the removal of stored media. Each instance method queries DbFacade on the calling thread,
 * hands the list to a task class and runs it on a new thread, so the call returns before any file
 * is gone. The instance's context and chat id are shared with those tasks, while the static
 * helpers clean directories without any database lookup.
 */
package com.rensario.ec.encchat.util.file;

import android.content.Context;

import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.conversation.ConversationContentData;
import com.rensario.encchat.model2.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class FileCleaner {

    /**
     * Package-private so the task classes can pass it to DbFacade.
     */
    Context context;
    /**
     * Selects the items fetched by every instance method except deleteOrphanFiles.
     */
    private String chatId;

    public FileCleaner(Context context, String chatId) {
        this.context = context;
        this.chatId = chatId;
    }

    public static void clearTempDirectory(Context context) {
        Thread t = new TempDirCleaner();
        t.start();
    }

    public void deleteConversationFiles(ConversationContentData data) {
        ArrayList<MediaItem> files = DbFacade.getFilesByJid(context, this.chatId);
        DeleteConversationFilesTask dcft = new DeleteConversationFilesTask(this, files, data);
        Thread t = new Thread(dcft);
        t.start();
    }

    public void deleteFilesThenRun(String jid, Runnable parent) {
        // The list is chosen by the chat id, and the task then filters it by the given jid.
        ArrayList<MediaItem> files = DbFacade.getFilesByJid(context, this.chatId);
        DeleteFilesWithCallbackTask dft = new DeleteFilesWithCallbackTask(this, files, jid, parent);
        Thread t = new Thread(dft);
        t.start();
    }

    public void deleteAllConversationFiles() {
        ArrayList<MediaItem> files = DbFacade.getFilesByJid(context, this.chatId);
        DeleteListedFilesTask dft = new DeleteListedFilesTask(this,files);
        Thread t = new Thread(dft);
        t.start();
    }

    // deletes the files below the given path; directories themselves are kept
    public static void deleteRecursively(File file) {

        // Missing paths are ignored, and a directory's entries are handled one by one; a tree
        // a/b/c.txt loses c.txt but keeps a and b.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; ++i) {
                    deleteRecursively(files[i]);
                }
            }
        }
    }

    public void deleteOrphanFiles() {
        // Uses DbFacade.getJzFiles instead of the chat id, and the task clears those records
        // afterwards.
        ArrayList<MediaItem> files = DbFacade.getJzFiles(context);
        DeleteAllFilesTask daf = new DeleteAllFilesTask(this, files);
        Thread t = new Thread(daf);
        t.start();
    }
}
