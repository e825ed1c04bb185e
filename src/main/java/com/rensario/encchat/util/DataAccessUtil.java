package com.rensario.encchat.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on external storage (ROOT_DIR and its sub folders) and the files kept there.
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
}
