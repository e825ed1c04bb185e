/*
 * Builds the paths of a message's attachment folders from the storage root and the message's
 * folder, and classifies files by the MIME type their extension maps to. The icon, bitmap and
 * thumbnail helpers all go through that classification, so a file with an unknown extension is
 * never decoded as an image. Also copies files, decodes URL-encoded names and turns content URIs
 * into paths.
 */
package enc.dallas.kryptonemail.files;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.rensario.encchat.app.R;
import com.rensario.encchat.util.DataAccessUtil;

import enc.dallas.kryptonemail.model.MessageHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * File helpers of the mail screens: where attachments of a message are kept ("EncChat Email
 * Images/<folder>" under the app's storage root, with a "Copy" folder beside them, and the app's
 * private "tempEnc" for files being encrypted or decrypted), names, types and previews of files.
 */
public class FileUtils {

    /**
     * Codes returned by getFileType; any type other than image, audio or video is TYPE_OTHER.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_OTHER = 0;

    private static final String IMAGE_DIR = "EncChat Email Images/";
    private static final String COPY_DIR = "Copy/";
    private static final String DECRYPTED_PREFIX = "Decrypted_";

    /**
     * Joined by plain concatenation, so the result is only a well-formed path if ROOT_DIR begins
     * and ends with a separator.
     */
    private static String root() {
        return Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR;
    }

    public static String getImageDirectory(String folder) {
        // A null folder gives the image root itself; a named folder gets no trailing separator, so
        // getImagePath adds one.
        return root() + IMAGE_DIR + (folder == null ? "" : folder);
    }

    public static String getImageDirectory(MessageHeader message) {
        return getImageDirectory(message.getFolder());
    }

    public static String getCopyDirectory(String folder) {
        // The Copy folder sits inside the image folder, e.g. folder "Inbox" gives root + "EncChat
        // Email Images/Copy/Inbox".
        return root() + IMAGE_DIR + COPY_DIR + (folder == null ? "" : folder);
    }

    public static String getCopyDirectory(MessageHeader message) {
        return getCopyDirectory(message.getFolder());
    }

    public static String getImagePath(String folder, String fileName) {
        return getImageDirectory(folder) + "/" + fileName;
    }

    public static String getImagePath(MessageHeader message, String fileName) {
        return getImagePath(message.getFolder(), fileName);
    }

    public static boolean isInImageDirectory(String path) {
        // A plain substring test, so any path containing the image folder name matches, wherever
        // it occurs.
        return path != null && path.contains(IMAGE_DIR);
    }

    public static String getTempDirectory() {
        // Creates the folder on first use; a failed mkdirs is not reported and the path is still
        // returned.
        File dir = new File(DataAccessUtil.tempDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static String getDecryptedPath(String fileName) {
        return getTempDirectory() + "/" + DECRYPTED_PREFIX + fileName;
    }

    public static String getDecodedFileName(File file) {
        return decodeText(file.getName());
    }

    public static String decodeText(String text) {
        try {
            // Plus signs are escaped first because URLDecoder would turn them into spaces, e.g.
            // "a+b%20c" gives "a+b c". A malformed escape such as a lone "%" makes decode throw,
            // and the text is then returned unchanged.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static String getExtensionWithDot(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Uses the last dot, e.g. "a.tar.gz" gives ".gz"; a name without a dot gives an empty
        // string.
        return dot >= 0 ? fileName.substring(dot) : "";
    }

    public static String addSuffixToName(String fileName, String suffix) {
        String extension = getExtensionWithDot(fileName);
        // Inserts the suffix before the extension, e.g. "a.pdf" with "_1" gives "a_1.pdf"; without
        // a dot the suffix goes at the end.
        return fileName.substring(0, fileName.length() - extension.length()) + suffix + extension;
    }

    public static String getMimeType(File file) {
        String extension = getExtensionWithDot(file.getName());
        // A bare "." has length 1 and counts as no extension; the lookup is lower-cased so "PDF"
        // and "pdf" map alike.
        String type = extension.length() > 1
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase())
                : null;
        // Unknown or missing extensions fall back to the generic binary type, which getFileType
        // classes as TYPE_OTHER.
        return type == null ? "application/octet-stream" : type;
    }

    public static int getFileType(File file) {
        String type = getMimeType(file);
        if (type.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        if (type.startsWith("audio/")) {
            return TYPE_AUDIO;
        }
        if (type.startsWith("video/")) {
            return TYPE_VIDEO;
        }
        return TYPE_OTHER;
    }

    public static Drawable getFileIconDrawable(int fileType, Activity activity) {
        int icon;
        switch (fileType) {
            case TYPE_IMAGE:
                icon = R.drawable.mail_ic_file_image;
                break;
            case TYPE_AUDIO:
                icon = R.drawable.mail_ic_file_audio;
                break;
            case TYPE_VIDEO:
                icon = R.drawable.mail_ic_file_video;
                break;
            default:
                icon = R.drawable.mail_ic_file_other;
                break;
        }
        return activity.getResources().getDrawable(icon);
    }

    public static Bitmap loadBitmap(File file) {
        if (!file.exists() || getFileType(file) != TYPE_IMAGE) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static Bitmap getImageThumbnail(File file) {
        if (!file.exists() || getFileType(file) != TYPE_IMAGE) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every fourth pixel in each direction, so the bitmap takes about one sixteenth of
        // the full image's memory.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Stops at end of stream, when read returns -1; FileOutputStream creates the
                // target or truncates an existing one.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The nested finally blocks close the output before the input, and close the input
                // even when opening the target fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes ask the content resolver for the MediaStore DATA column, and the first
        // row's value is returned.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // With no cursor or no rows, the URI's own path is used, which for a content URI need not
        // be a real file path.
        return uri.getPath();
    }

    public static File getFile(Context context, Uri uri) {
        return new File(getPathFromUri(context, uri));
    }
}
