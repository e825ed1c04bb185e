package enc.dallas.kryptonemail.files;

import android.net.Uri;

/**
 * A file attached to a message being written: where it is, its name and its type.
 */
public class AttachmentInfo {

    private final Uri uri;
    private final String fileName;
    private final String mimeType;

    public AttachmentInfo(Uri uri, String fileName, String mimeType) {
        this.uri = uri;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }
}
