/*
 * Downloads profile and group images to files under the external storage root's profile/ folder
 * and keeps process-wide static caches of paths and bitmaps keyed by jid. Download helpers write
 * the response stream in 4 KB chunks and return success as a boolean instead of throwing.
 * reloadImage downloads a file and then evicts the jid from the caches, so the next lookup reads
 * the new file. Disk loads go through ImageProcessor with a ProfileImageCallback, which fills
 * profileBitmapCache.
 */
package com.rensario.ec.encchat.util.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.util.ImageProcessor;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.chat.MucHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class ImageGrabUtil {
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an instance.
     */
    private static ImageGrabUtil instance;

    /**
     * Static and null until assigned outside this class; here it is only read and has entries
     * removed.
     */
    public static HashMap<String, String> imagePathCache = null;

    public static final String IMAGE_FILE_PREFIX = "F_IMG_";

    public static final String ORIGINAL_IMAGE_FILE_PREFIX = "F_ORI_IMG_";

    /**
     * Created on the first putBitmap call; getBitmap returns null while it is still null.
     */
    public static HashMap<String, Bitmap> profileBitmapCache = null;

    public static HashMap<String, Bitmap> bitmapCache = null;

    public static ImageGrabUtil getInstance() {
        if (instance == null) {
            instance = new ImageGrabUtil();
        }
        return instance;
    }

    private ImageGrabUtil() {

    }

    /**
     * Ignores a null jid or bitmap; a second bitmap for the same jid replaces the first.
     */
    void putBitmap(String jid, Bitmap src) {
        if (jid != null && src != null) {
            if (profileBitmapCache == null) {
                profileBitmapCache = new HashMap<String, Bitmap>();
            }
            profileBitmapCache.put(jid, src);
        }
    }

    /**
     * Returns false at once for an empty URL or a null file. Otherwise it returns true only if the
     * whole stream was written.
     */
    public static boolean downloadToFile(String urlString, File outputFile) {
        if (TextUtils.isEmpty(urlString) || outputFile == null) {
            return false;
        }
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            // mkdirs returns true only when it creates the directories, so the no-media marker is
            // written only on that first creation.
            if (outputFile.getParentFile().mkdirs()) {
                DataAccessUtil.createNoMediaFile(outputFile.getParentFile());
            }
            // Deleting first means a failed connection also leaves no file at this path.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            URL url = new URL(urlString);
            URLConnection c = url.openConnection();
            inputStream = c.getInputStream();
            outputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[4096];
            int len = 0;
            // Stops at end of stream, when read returns -1.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();

            success = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A partial file is removed only if the output stream was opened; earlier failures
            // have already deleted any old file.
            if (outputStream != null) {
                outputFile.delete();
            }
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
            }
        }
        return success;
    }

    /**
     * Saves to profile/ under the prefix plus the jid, for example "F_IMG_" + jid, or "F_ORI_IMG_"
     * + jid when isOriginal. A null URL skips all I/O and returns false. The file is overwritten
     * in place, so until the download finishes the old image is gone.
     */
    public static boolean downloadProfileImage(String urlString, String jid, boolean isOriginal) {
        boolean success = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        AppLogger.logInfo("ImgGrabUtil", "DownloadTheStuff:" + urlString);
        if (urlString != null) {
            DataAccessUtil.checkCodeDir();
            DataAccessUtil.checkSubDir("EncChat Images/");
            DataAccessUtil.checkSubDir("profile/");

            String fName;
            if (!isOriginal) {
                fName = IMAGE_FILE_PREFIX + jid;
            } else {
                fName = ORIGINAL_IMAGE_FILE_PREFIX + jid;
                AppLogger.logInfo("JID GROUP CHAT", fName);
            }
            File f = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "profile/" + fName);
            AppLogger.logInfo("ImgGrabUtil", "DownloadTheStuff:f:" + f.getAbsolutePath());
            try {
                URL url = new URL(urlString);
                URLConnection c = url.openConnection();
                inputStream = c.getInputStream();
                outputStream = new FileOutputStream(f);
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                success = true;
            }
            catch (Exception e) {
                AppLogger.logError("ImgGrabUtil", "DownloadTheStuff:e:" + e);
                success = false;
                // Removes the partial file so a failed download leaves no truncated image behind.
                if (outputStream != null) {
                    f.delete();
                }
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (Exception ex) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }
                    catch (Exception ex) {
                    }
                }
            }
        }
        AppLogger.logInfo("DownloadTheStuff load image", "" + success);
        return success;
    }

    public static void removeImagePath(String jid) {
        if (imagePathCache != null) {
            imagePathCache.remove(jid);
        }
    }

    /**
     * False for a null jid, for the current user's own jid, and while imagePathCache has not been
     * created.
     */
    public boolean isOtherUserCached(String jid) {
        boolean hasAvatar = false;
        if (jid != null && !jid.equals(ChatService.getCurrentJid()) && imagePathCache != null) {
            hasAvatar = imagePathCache.containsKey(jid);
        }
        return hasAvatar;

    }

    public Bitmap getBitmap(String jid) {
        return profileBitmapCache != null ? profileBitmapCache.get(jid) : null;
    }

    /**
     * Starts a new thread on every call; the download and listener notification happen there.
     */
    public void preloadImage(Context context, String jid, String imageUrl, boolean isMuc) {
        Thread t = new Thread(new PreloadProfileImageRunnable(this, jid, imageUrl, isMuc, context));
        t.start();
    }

    /**
     * When the jid already has a cached path, this reports error 1 "isEmpty" instead of loading.
     * Otherwise it loads the original-image file from profile/ through ImageProcessor, and
     * ProfileImageCallback caches the bitmap.
     */
    public void grabFromFileSystem(String jid, ImageItem imageItem) {
        if (isOtherUserCached(jid)) {
            imageItem.onError(1, "isEmpty");
        } else {
            try {
                String name = ORIGINAL_IMAGE_FILE_PREFIX + jid;
                ProfileImageCallback item = new ProfileImageCallback(this, "profile/", name, imageItem, jid);
                ImageProcessor.getInstance().loadImage(item);
            }
            catch (Exception e) {
                AppLogger.logError("imgGrabUtil", "grabFromFileSys:e:" + e);
            }
        }
    }

    /**
     * Blocks during the download. The cache entries are cleared even when the download fails,
     * because its result is discarded.
     */
    public void reloadImage(String jid, String imageUrl) {
        AppLogger.logInfo("ImgGrabUtil", "loadImggggggg:" + jid);
        downloadProfileImage(imageUrl, jid, false);
        if (bitmapCache != null) {
            bitmapCache.remove(jid);
        }
        removeImagePath(jid);
    }

    /**
     * Puts the cleaned conference id into the URL's [JID] placeholder but saves the file under the
     * raw conf, so hasOriginalImage(conf) finds it.
     */
    public boolean downloadMucOriginal(String conf) {
        String url = AppConfig.CHATROOM_URL.replace("[JID]", MucHelper.getCleanConfId(conf));
        AppLogger.logInfo("MUC_ORIGIN_JID", url);
        return downloadProfileImage(url, conf, true);
    }

    /**
     * Uses the profile URL template but stores the file under the original-image prefix.
     */
    public boolean downloadGroupLogo(String jid) {
        String url = AppConfig.PROFILE_URL.replace("[JID]", jid);
        return downloadProfileImage(url, jid, true);
    }

    /**
     * Checks the same path that downloadProfileImage writes when isOriginal is true.
     */
    public boolean hasOriginalImage(String jid) {
        String fName = ORIGINAL_IMAGE_FILE_PREFIX + jid;
        File f = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "profile/" + fName);
        return f.exists();
    }
}
