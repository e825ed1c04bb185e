package com.rensario.encchat.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.app.KryptoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * The app's folders on external storage (ROOT_DIR and its sub folders, but TEMP_DIR, which is kept
 * in the app's private cache) and the files kept there.
 */
public class DataAccessUtil {

    public static final String ROOT_DIR = "/EncChat/";

    private static DataAccessUtil instance;

    public static synchronized DataAccessUtil getInstance() {
        if (instance == null) {
            instance = new DataAccessUtil();
        }
        return instance;
    }

    private static File rootDir() {
        return new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
    }

    /**
     * Folder of the plain working copies (decrypted media, files before encryption).
     */
    public static final String TEMP_DIR = "tempEnc/";

    /**
     * The storage that ROOT_DIR + subDir (or subDir, when it starts with ROOT_DIR) lies on: the
     * app's private cache for TEMP_DIR, so that no other app reads the plain copies, and external
     * storage for the other folders.
     */
    public static File storageOf(String subDir) {
        if (subDir != null && (subDir.startsWith(TEMP_DIR) || subDir.startsWith(ROOT_DIR + TEMP_DIR))) {
            return KryptoApplication.getInstance().getCacheDir();
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Full path of TEMP_DIR, ending in "/".
     */
    public static String tempDir() {
        return storageOf(TEMP_DIR) + ROOT_DIR + TEMP_DIR;
    }

    /**
     * Makes ROOT_DIR, hidden from the media scanner.
     */
    public static void checkCodeDir() {
        File dir = rootDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        createNoMediaFile(dir);
    }

    /**
     * Makes ROOT_DIR + subDir (for example "EncChat Images/"), hidden from the media scanner.
     */
    public static void checkSubDir(String subDir) {
        File dir = new File(rootDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        createNoMediaFile(dir);
    }

    /**
     * Puts an empty ".nomedia" file in dir, so gallery apps don't list its files.
     */
    public static void createNoMediaFile(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteMediaFile(Context context, File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Moves the file at fromPath to toPath, copying it when a rename is not possible.
     */
    public static void moveFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        if (from.renameTo(to)) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            from.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    private static File fileOf(String relativePath) {
        return new File(storageOf(relativePath) + ROOT_DIR, relativePath);
    }

    private static boolean writeBytes(File file, byte[] data) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        return bytes.toByteArray();
    }

    /**
     * Thumbnail folder of a file type: 10 photos, 31 videos, any other (20, profile photos)
     * "profile/".
     */
    private static String thumbnailFolder(int type) {
        if (type == 10) {
            return "photo_tb/";
        } else if (type == 31) {
            return "video_tb/";
        }
        return "profile/";
    }

    /**
     * Decodes ROOT_DIR + item.getFullPath() at full size into the item.
     */
    public void loadPhoto(Context context, ImageItem item) {
        item.setBitmap(BitmapFactory.decodeFile(fileOf(item.getFullPath()).getAbsolutePath()));
    }

    /**
     * Decodes ROOT_DIR + item.getFullPath() with the item's decode options (half size).
     */
    public void loadScaledPhoto(ImageItem item) {
        item.setBitmap(BitmapFactory.decodeFile(fileOf(item.getFullPath()).getAbsolutePath(),
                item.getDecodeOptions()));
    }

    /**
     * Saves the user's own photo as profile/profile_temp.jpeg (temp) or profile/profile.jpeg.
     */
    public boolean saveProfilePhoto(Context context, Bitmap bitmap, boolean temp) {
        if (bitmap == null) {
            return false;
        }
        checkCodeDir();
        checkSubDir("profile/");
        ImageItem item = temp ? ImageItem.tempProfileImage() : ImageItem.profileImage();
        return writeBytes(fileOf(item.getFullPath()), jpeg(bitmap, 100));
    }

    /**
     * Saves the photo of the group being edited as group/room.jpeg.
     */
    public boolean updateGroupPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        checkCodeDir();
        checkSubDir("group/");
        return writeBytes(fileOf(ImageItem.roomImage().getFullPath()), jpeg(bitmap, 100));
    }

    public boolean deletePhoto(String relativePath) {
        File file = fileOf(relativePath);
        return file.exists() && file.delete();
    }

    /**
     * Saves a photo to send as "EncChat Images/" + name, the own copy under the master key (as
     * every stored photo, which the viewer opens with it), and name + "send", the copy the upload
     * reads, encrypted with key when encrypt is set.
     */
    public boolean writeCommonPhoto(Context context, Bitmap bitmap, String name, boolean encrypt, AesKey key) {
        if (bitmap == null) {
            return false;
        }
        checkCodeDir();
        checkSubDir("EncChat Images/");
        byte[] data = jpeg(bitmap, 100);
        byte[] own = CryptoUtils.aesCrypt(data, new AesKey(new KeyManager(context).getMasterKey()), CryptoDirection.Encrypt);
        if (own == null) {
            return false;
        }
        if (encrypt) {
            data = CryptoUtils.aesCrypt(data, key, CryptoDirection.Encrypt);
            if (data == null) {
                return false;
            }
        }
        // the upload reads the copy named with "send" appended
        return writeBytes(fileOf("EncChat Images/" + name), own) && writeBytes(fileOf("EncChat Images/" + name + "send"), data);
    }

    /**
     * Saves a small JPEG of bitmap as the thumbnail of a file of the given type.
     */
    public boolean storeThumbnail(String name, Bitmap bitmap, int type) {
        if (bitmap == null) {
            return false;
        }
        return storeThumbnailFile(Bitmap.createScaledBitmap(bitmap, 200,
                Math.max(1, bitmap.getHeight() * 200 / Math.max(1, bitmap.getWidth())), true),
                name, thumbnailFolder(type));
    }

    /**
     * Saves a thumbnail sent as base64 text; returns its path under ROOT_DIR, or null.
     */
    public String storeThumbnailBase64(String name, String base64, int type) {
        if (name == null || base64 == null) {
            return null;
        }
        byte[] data = CryptoUtils.base64Decode(base64);
        if (data == null) {
            return null;
        }
        String folder = thumbnailFolder(type);
        checkCodeDir();
        checkSubDir(folder);
        return writeBytes(fileOf(folder + name), data) ? folder + name : null;
    }

    public boolean storeThumbnailFile(Bitmap bitmap, String name, String folder) {
        if (bitmap == null) {
            return false;
        }
        checkCodeDir();
        checkSubDir(folder);
        return writeBytes(fileOf(folder + name), jpeg(bitmap, 70));
    }

    /**
     * Length of an audio file in seconds, 0 when it can't be read.
     */
    public long getAudioDurationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? 0 : Long.parseLong(millis) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The file path of a content or file Uri (picked from the gallery).
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return uri.getPath();
    }

    /**
     * Backups are kept in ROOT_DIR + "backup/".
     */
    public boolean writeBackupFile(Context context, byte[] data, String fileName) {
        checkCodeDir();
        checkSubDir("backup/");
        return writeBytes(fileOf("backup/" + fileName), data);
    }

    public String[] listBackupFiles(Context context) {
        return fileOf("backup/").list();
    }

    public boolean deleteBackupFile(Context context, String fileName) {
        return fileOf("backup/" + fileName).delete();
    }

    public boolean renameBackupFile(Context context, String fileName, String newFileName) {
        return fileOf("backup/" + fileName).renameTo(fileOf("backup/" + newFileName));
    }
}
