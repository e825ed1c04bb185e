/*
 * Describes an image or video file by folder and path, plus an optional decoded Bitmap, crop
 * rectangle and decode options. The static factories build the fixed profile and group image
 * names, and getFullPath joins folder and path. setBitmap stores a decoded bitmap and then calls
 * the onBitmapReady or onError hook; both hooks do nothing here, so a subclass can react.
 */
package com.rensario.encchat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class ImageItem {
    public String folder;
    public boolean isVideo;
    public String label;
    public String path;
    private BitmapFactory.Options decodeOptions;
    private Rect cropRect;
    private Bitmap bitmap;
    public int size;

    /**
     * The key argument does not affect the result; only fileName is placed under "profile/".
     */
    public static ImageItem namedProfileImage(String key, String fileName) {
        return new ImageItem("profile/", fileName);
    }

    public static ImageItem profileImage() {
        return new ImageItem("profile/", "profile.jpeg");
    }

    public static ImageItem tempProfileImage() {
        return new ImageItem("profile/", "profile_temp.jpeg");
    }

    public static ImageItem roomImage() {
        return new ImageItem("group/", "room.jpeg");
    }

    public ImageItem() {
        this.path = null;
        this.folder = null;
        this.size = 0;
        this.isVideo = false;
    }

    /**
     * Copies only path, folder, size and isVideo; bitmap, label, crop rectangle and decode options
     * start unset. A null source leaves the defaults.
     */
    public ImageItem(ImageItem source) {
        this.path = null;
        this.folder = null;
        this.size = 0;
        this.isVideo = false;
        if (source != null) {
            this.path = source.path;
            this.folder = source.folder;
            this.size = source.size;
            this.isVideo = source.isVideo;
        }
    }

    public ImageItem(String path) {
        this.path = null;
        this.folder = null;
        this.size = 0;
        this.isVideo = false;
        this.path = path;
    }

    public ImageItem(String folder, String path) {
        this.path = null;
        this.folder = null;
        this.size = 0;
        this.isVideo = false;
        this.path = path;
        this.folder = folder;
    }

    public ImageItem(String folder, String path, boolean isVideo) {
        this.path = null;
        this.folder = null;
        this.size = 0;
        this.isVideo = false;
        this.path = path;
        this.folder = folder;
        this.isVideo = isVideo;
        // For a path containing ".mp4", the text from the last dot onward is dropped, so
        // "clip.mp4" becomes "clip".
        if (this.path.contains(".mp4")) {
            this.path = stripExtension(path);
        }
    }

    private String stripExtension(String filename) {
        int lastDot = filename.lastIndexOf(46);
        // A dot at index 0, or no dot at all, leaves the name unchanged, so ".mp4" stays as it is.
        return lastDot > 0 ? filename.substring(0, lastDot) : filename;
    }

    public String getFullPath() {
        // Folder and path are joined with no separator added: "profile/" and "profile.jpeg" give
        // "profile/profile.jpeg".
        if (this.folder != null) {
            return this.folder + this.path;
        }
        return this.path;
    }

    public void onError(int errorCode, String errorMessage) {
    }

    public void setSize(long sizeLong) {
        // A narrowing cast: sizes above Integer.MAX_VALUE wrap to a different int.
        this.size = (int) sizeLong;
    }

    public void setBitmap(Bitmap bmp) {
        AppLogger.logInfo("ImageObj", "setBitmap:" + bmp);
        this.bitmap = bmp;
        // A null bitmap is still stored, then reported through onError with code -1.
        if (this.bitmap != null) {
            onBitmapReady();
        } else {
            onError(-1, "bmp is null");
        }
    }

    /**
     * Performs the same four-field copy as the copy constructor; a null source changes nothing.
     */
    public void copyFrom(ImageItem source) {
        if (source != null) {
            this.path = source.path;
            this.folder = source.folder;
            this.size = source.size;
            this.isVideo = source.isVideo;
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public boolean checkVideo() {
        return this.isVideo;
    }

    public Rect getCropRect() {
        // Created on first use and returned by reference, so callers set its bounds in place.
        if (this.cropRect == null) {
            this.cropRect = new Rect();
        }
        return this.cropRect;
    }

    public BitmapFactory.Options getDecodeOptions() {
        if (this.decodeOptions == null) {
            this.decodeOptions = new BitmapFactory.Options();
            // A sample size of 2 makes BitmapFactory decode at half width and half height, which
            // is a quarter of the pixels.
            this.decodeOptions.inSampleSize = 2;
        }
        return this.decodeOptions;
    }

    public void onBitmapReady() {
    }
}
