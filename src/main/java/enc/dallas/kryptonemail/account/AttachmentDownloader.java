/*
 * Copies one MIME attachment body to a file. The body is streamed into a temp file named from the
 * target path plus a timestamp, then renamed onto the target. start runs the copy on the calling
 * thread. cancel, called from another thread, clears the volatile flag so the next chunk aborts
 * the copy, deletes the temp file and makes start return false.
 */
package enc.dallas.kryptonemail.account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.internet.MimeBodyPart;

import com.rensario.encchat.util.AppLogger;

class AttachmentDownloader {
    private volatile boolean running = false;
    private String tempPath;
    private File tempFile;
    private File target;
    private MimeBodyPart part;

    public AttachmentDownloader(MimeBodyPart part, String path) {
        this.part = part;
        // The millisecond suffix keeps two downloads of the same path from sharing a temp file
        // unless they start in the same millisecond.
        this.tempPath = path + "_ctjz" + String.valueOf(System.currentTimeMillis());
        this.target = new File(path);
        this.tempFile = new File(this.tempPath);
    }

    private boolean download() {
        int recent = -1;
        InputStream in = null;
        OutputStream os = null;
        try {
            // Reads in chunks of 51200 bytes, which is 50 KB, the same unit the progress log
            // counts in.
            byte[] buffer = new byte[51200];
            in = this.part.getInputStream();
            os = new FileOutputStream(this.tempPath);
            int totalRead = 0;
            while (true) {
                int read = in.read(buffer);
                // read returns -1 at the end of the stream; a return of 0 is also treated as the
                // end.
                if (read <= 0) {
                    break;
                } else if (this.running) {
                    // Data is written only while running is set. After a cancel, the chunk just
                    // read is discarded and an IOException ends the copy.
                    os.write(buffer, 0, read);
                    totalRead += read;
                    // Counts completed 50 KB units. Because recent starts at -1, the first chunk
                    // logs 0*50 KB; after 102400 bytes the value is 2, and each value is logged
                    // once, when it first appears.
                    int blocksCopied = (totalRead / 1024) / 50;
                    if (blocksCopied > recent) {
                        recent = blocksCopied;
                        AppLogger.logDebug(AttachmentDownloader.class.getSimpleName(), "Downloaded " + String.valueOf(blocksCopied) + "*50 KB");
                    }
                } else {
                    throw new IOException("Attachment download canceled: " + this.target.getPath());
                }
            }
            org.apache.commons.io.IOUtils.closeQuietly(in);
            os.close();
            // An existing target is deleted only if it blocks the rename.
            if (!this.tempFile.renameTo(this.target)) {
                if (this.target.exists()) {
                    this.target.delete();
                }
                if (!this.tempFile.renameTo(this.target)) {
                    throw new IOException("Attachment rename failed: " + this.target.getPath());
                }
            }
            this.tempFile.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            org.apache.commons.io.IOUtils.closeQuietly(in);
            org.apache.commons.io.IOUtils.closeQuietly(os);
            this.tempFile.delete();
            return false;
        } catch (Throwable th) {
            org.apache.commons.io.IOUtils.closeQuietly(in);
            org.apache.commons.io.IOUtils.closeQuietly(os);
            this.tempFile.delete();
            throw th;
        }
    }

    public String getPath() {
        return this.target != null ? this.target.getPath() : "";
    }

    public void cancel() {
        this.running = false;
    }

    /**
     * Sets the flag before copying, so a cancel made before start has no effect. The call blocks
     * until the copy ends.
     */
    public boolean start() {
        this.running = true;
        return download();
    }
}
