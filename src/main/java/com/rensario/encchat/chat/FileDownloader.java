/*
 * Fetches a remote file into a per-type folder on external storage, either directly or through
 * startAsync, which hands the work to a DownloadTask thread. downloadSync maps the media type to a
 * local path, refuses names that resolve outside that type's folder, then streams the link in
 * 4096-byte reads and retries by calling itself. The shared activeDownloads map holds each name
 * while its transfer runs, and MediaUploader's static cancel flags decide whether a name may keep
 * going. Subclasses see results through the empty hook methods.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.os.Environment;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Downloads one file under ROOT_DIR on external storage, with retries, a per-name cancel check
 * through MediaUploader.canProceed, and overridable progress, complete and failure hooks.
 */
public class FileDownloader {
   public static final int TYPE_AUDIO = 10;
   public static final int TYPE_VIDEO = 20;
   public static final int TYPE_IMAGE = 30;
   public static final int TYPE_DOWNLOAD = 40;
   public static final int TYPE_EXTRA = 60;

   /**
    * This map is shared across instances and threads, so every access below synchronizes on the
    * map itself; each key and value is the same file name.
    */
   public static HashMap<String, String> activeDownloads = new HashMap<>();
   /**
    * Counts reads, not bytes: it rises by one for each buffer read and is reported against
    * chunkCount.
    */
   private int bytesDone = 0;
   private boolean cancelled = false;
   private int chunkCount = 0;
   private String fileSize = null;
   public String downloadId;
   private String localPath = "";
   int maxRetries = 5;
   private int retriesLeft = 0;
   private Context appContext;
   String token = null;

   public FileDownloader(Context context, String downloadId, String fileName, String token, String fileSize) {
      this.downloadId = downloadId;
      this.appContext = context;
      this.token = token;
      this.fileSize = fileSize;

      try {
         // One chunk per 4096 bytes, plus one. For example "10000" gives 10000 / 4096 = 2, plus 1
         // = 3; a size that fails to parse leaves the count at 0.
         this.chunkCount = (int)(Long.parseLong(fileSize) / 4096L) + 1;
      } catch (Exception e) {
         AppLogger.logError("FileDownloadProcessor", "Const:e:" + e);
      }

   }

   /**
    * Each call uses up one try. With retries 5 the calls run with 5, 4, 3, 2 and 1, and the last
    * call has 0 remaining, so it fails instead of recursing: at most five attempts.
    */
   final void downloadSync(int retries, int type, String fileName, String link) {
      synchronized(activeDownloads) { activeDownloads.put(fileName, fileName); }
      AppLogger.logInfo("FileDownloadProcessor", "downloadProcess_noThread:" + retries + ":" + type);
      int remaining = retries - 1;
      this.retriesLeft = remaining;
      this.bytesDone = 0;
      // A name already marked through MediaUploader.markCancelled fails here, before any path or
      // file is touched.
      if(!MediaUploader.canProceed(fileName)) {
         AppLogger.logInfo("FileDownloadProcessor", "downloadProcess_noThread:okToProceedddddddddddddddd");
         this.onFailure("");
         synchronized(activeDownloads) { activeDownloads.remove(fileName); }
      } else {
         String subDir = "";
         InputStream input = null;
         FileOutputStream output = null;
         // The case labels are MediaUploader's type constants; any other type returns without
         // calling a hook and leaves the name in activeDownloads.
         switch(type) {
         case MediaUploader.TYPE_AUDIO:
            subDir = "EncChat Audio/";
               this.localPath = AudioProcessor.getCachedAudioPath(fileName);
               break;
         case MediaUploader.TYPE_VIDEO:
            subDir = "EncChat Video/";
               localPath = VideoProcessor.localVideoPath(fileName);
               break;
         case MediaUploader.TYPE_IMAGE:
            subDir = "EncChat Images/";
               localPath = ImageProcessor.getImagePath(fileName);
               break;
         case MediaUploader.TYPE_DOWNLOAD:
            subDir = "Downloads/";
               localPath = DataAccessUtil.ROOT_DIR + "Downloads/" + fileName;
            break;
         default:
            return;
         }

         File baseDir = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + subDir);
         // Refuses a name that resolves outside the type's folder; for example "../x"
         // canonicalises to the folder's parent and is refused.
         if(!isInsideDir(baseDir, fileName)) {
            AppLogger.logError("FileDownloadProcessor", "downloadProcess_noThread:invalid file name:" + fileName);
            this.localPath = "";
            synchronized(activeDownloads) { activeDownloads.remove(fileName); }
            this.onFailure("");
            return;
         }

         boolean downloaded = false;
         DataAccessUtil.checkCodeDir();
         DataAccessUtil.checkSubDir(subDir);
         AppLogger.logInfo("FileDownloadPRocessor", "downloadProcess_noThread:dlLink:" + link);
         File file = new File(Environment.getExternalStorageDirectory(), this.localPath);
         // With a null link nothing is fetched, so downloaded stays false and the attempt counts
         // as a failure that may be retried.
         if(link != null) {
            try {
               // mkdirs returns true only when it created the folder, so the no-media marker is
               // written only for new folders.
               if(file.getParentFile().mkdirs()) {
                  DataAccessUtil.createNoMediaFile(file.getParentFile());
               }

               URL url = new URL(link);
               URLConnection connection = url.openConnection();
               connection.setConnectTimeout(10000);
               input = connection.getInputStream();
               AppLogger.logInfo("FileDownloadProcessor", "createNewFile:trueeeeeeeeee:" + file.getAbsolutePath());
               output = new FileOutputStream(file);
               byte[] buffer = new byte[4096];

               while(true) {
                  int read = input.read(buffer);
                  // read returns -1 at end of stream, and a count of zero is also treated as the
                  // end.
                  if(read <= 0) {
                     output.flush();
                     output.close();
                     downloaded = true;
                     break;
                  }

                  ++this.bytesDone;
                  // Progress is reported before the buffer is written.
                  this.onProgress(this.getBytesDone(), this.getChunkCount());
                  output.write(buffer, 0, read);
                  // Cancellation is checked after every write. The partial file is deleted and the
                  // thrown exception lands in the catch below, leaving downloaded false.
                  if(!MediaUploader.canProceed(fileName)) {
                     file.delete();
                     output.flush();
                     output.close();
                     throw new Exception("Process Cancel");
                  }
               }
            } catch (Exception e) {
               AppLogger.logError("FileDownloadProcessor", "downloadProcess_noThread:e:" + e);
            }

            // The streams are closed here as well, which covers attempts that ended in an
            // exception before reaching close.
            if(input != null) {
               try {
                  input.close();
               } catch (Exception ignored) {
               }
            }

            if(output != null) {
               try {
                  output.close();
               } catch (Exception ignored) {
               }
            }
         }

         // The cancelled flag is read only here, after the read loop, so cancel() does not stop a
         // loop in progress. A cancelled download deletes its file and calls no hook.
         if(!this.cancelled) {
            if(downloaded) {
               synchronized(activeDownloads) { activeDownloads.remove(fileName); }
               this.onComplete("");
               return;
            }

            // A retry needs attempts left and the name still not cancelled, so a cancellation
            // during the transfer ends in deletePartialFile and onFailure.
            if(remaining > 0 && MediaUploader.canProceed(fileName)) {
               this.downloadSync(remaining, type, fileName, link);
               return;
            }

            this.deletePartialFile();
            synchronized(activeDownloads) { activeDownloads.remove(fileName); }
            this.onFailure("");
            return;
         }

         this.deletePartialFile();
         synchronized(activeDownloads) { activeDownloads.remove(fileName); }
      }
   }

   private static boolean isInsideDir(File baseDir, String name) {
      if(name == null || name.length() == 0) {
         return false;
      }
      try {
         String basePath = baseDir.getCanonicalPath();
         String targetPath = new File(baseDir, name).getCanonicalPath();
         // The separator suffix stops a sibling folder such as "EncChat ImagesX" from matching the
         // prefix. It also makes a name like "." that resolves to the folder itself fail.
         return targetPath.startsWith(basePath + File.separator);
      } catch (IOException e) {
         return false;
      }
   }

   public int getBytesDone() {
      return this.bytesDone;
   }

   public int getChunkCount() {
      return this.chunkCount;
   }

   public int getRetriesLeft() {
      return this.retriesLeft;
   }

   public void onComplete(String result) {
   }

   public void onFailure(String error) {
   }

   public void onProgress(int done, int total) {
   }

   /**
    * Each call runs the whole download, retries included, on a new thread.
    */
   public void startAsync(int type) {
      new Thread(new DownloadTask(this, type)).start();
   }

   public void cancel() {
      this.cancelled = true;
   }

   public void deletePartialFile() {
      // localPath is relative to the external storage root, the same base used when the file was
      // written.
      File file = new File(Environment.getExternalStorageDirectory(), this.localPath);
      if(file.exists()) {
         file.delete();
      }

   }
}
