package com.rensario.ec.encchat.util.img;

import android.content.DialogInterface;
import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;

import java.io.File;

/**
* Dialog click handler.
* Finishes the zoom activity, resolves the media type and
* subdirectory from sysFileNames, and deletes the file
* from external storage.
*/
class MediaDeleteClickListener implements android.content.DialogInterface.OnClickListener {
    final MissingMediaDialogRunnable host;

    MediaDeleteClickListener(MissingMediaDialogRunnable dialogRunnable) {
        host = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The zoom activity is finished first; the file name and media type below are still read
        // from the zoom instance afterwards.
        host.zoom.finish();
        host.zoom.mediaType = 0;
        String folder = "";
        // The checks run in order and later matches win, so a name containing both "IMG" and "AUD"
        // is treated as audio (mediaType 2).
        if (host.zoom.sysFileNames[host.zoom.currentIndex].contains("IMG")) {
            host.zoom.mediaType = 0;
            folder = "EncChat Images/";
        }
        if (host.zoom.sysFileNames[host.zoom.currentIndex].contains("VID")) {
            host.zoom.mediaType = 1;
            folder = "video_tb/";
        }
        if (host.zoom.sysFileNames[host.zoom.currentIndex].contains("AUD") || host.zoom.sysFileNames[host.zoom.currentIndex].contains("mp3")) {
            host.zoom.mediaType = 2;
            folder = "EncChat Audio/";
        }
        // When no marker matches, folder stays empty and the path is ROOT_DIR plus the bare file
        // name. The result of delete() is ignored.
        File fileToDelete = new File(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + folder + host.zoom.sysFileNames[host.zoom.currentIndex]);
        fileToDelete.delete();
    }
}
