/*
 * Runs one FileDownloader on a worker thread: it clears the cancel flag for downloadId, then
 * downloads with maxRetries attempts, passing downloadId as the file name and token as the link.
 */
package com.rensario.encchat.chat;

class DownloadTask implements Runnable {
   final FileDownloader downloader;
   final int type;

   DownloadTask(FileDownloader downloader, int type) {
      this.downloader = downloader;
      this.type = type;
   }

   @Override
   public void run() {
      MediaUploader.resetCancel(this.downloader.downloadId);
      this.downloader.downloadSync(this.downloader.maxRetries, this.type, this.downloader.downloadId, this.downloader.token);
   }
}
