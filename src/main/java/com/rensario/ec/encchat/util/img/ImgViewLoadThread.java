/*
 * Background loader for the zoom viewer's current item, chosen by sysFileNames at currentIndex.
 * Substrings of the name pick the media type and folder. Images are decrypted with the master key
 * into a temp folder and loaded through ImageProcessor with an ImgFileLoadCallback. Videos show a
 * thumbnail with a play icon drawn in its middle, and audio shows a fixed icon. It writes
 * mediaType on the zoom activity and may rewrite the current file name, and later code reads both.
 */
package com.rensario.ec.encchat.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageProcessor;

import java.io.File;

class ImgViewLoadThread extends Thread {

    final ImgViewZoom zoom;
    final LoadingScreen screen;

    ImgViewLoadThread(ImgViewZoom zoom, LoadingScreen screen) {
        this.zoom = zoom;
        this.screen = screen;
    }

    @Override
    public void run() {
        // When there is no name array, nothing is loaded and the loading screen is left open.
        if (zoom.sysFileNames != null) {
            String folder = "";
            zoom.mediaType = 0;
            // The checks run in order and a later match wins. A name containing both "IMG" and
            // "VID" ends up as video. A name with none of the markers keeps type 0 with an empty
            // folder.
            if (zoom.sysFileNames[zoom.currentIndex].contains("IMG")) {
                zoom.mediaType = 0;
                folder = "EncChat Images/";
            }
            if (zoom.sysFileNames[zoom.currentIndex].contains("VID")) {
                zoom.mediaType = 1;
                folder = "video_tb/";
            }
            // Audio matches on "AUD" or "mp3" anywhere in the name, for example "song.mp3".
            if (zoom.sysFileNames[zoom.currentIndex].contains("AUD") || zoom.sysFileNames[zoom.currentIndex].contains("mp3")) {
                zoom.mediaType = 2;
                folder = "EncChat Audio/";
            }

            // Joins the external storage root, ROOT_DIR, the type folder and the name as plain
            // strings.
            File root = new File(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + folder + zoom.sysFileNames[zoom.currentIndex]);
            if (zoom.mediaType == 0) {
                // If the stored file is missing, decryption is skipped but the temp-copy load
                // below still runs.
                if (root.exists()) {
                    final byte[] keyBytes = new KeyManager(zoom).getMasterKey();
                    final AesKey key = new AesKey(keyBytes);
                    final FileCipher cipher = new FileCipher(zoom, key);
                    // The temp name is the stored name plus ".jpg", the same name
                    // ImgFileLoadCallback is given below.
                    cipher.initParts("EncChat Images/", zoom.sysFileNames[zoom.currentIndex], "tempEnc/", zoom.sysFileNames[zoom.currentIndex] + ".jpg");
                    boolean value = cipher.processFile(CryptoDirection.Decrypt);
                    if (!value) {
                        // retry with the encrypted file name
                        zoom.sysFileNames[zoom.currentIndex] = zoom.sysFileNames[zoom.currentIndex].replace(".jpg", ".enc");
                        // Both cases are replaced, so "IMG_1.JPG" becomes "IMG_1.enc". The new
                        // name is written back into sysFileNames, so the temp name below and later
                        // loads use it.
                        zoom.sysFileNames[zoom.currentIndex] = zoom.sysFileNames[zoom.currentIndex].replace(".JPG", ".enc");
                        cipher.initParts("EncChat Images/", zoom.sysFileNames[zoom.currentIndex], "tempEnc/", zoom.sysFileNames[zoom.currentIndex] + ".jpg");
                        // The result of this second attempt isn't checked, and the load below runs
                        // either way.
                        cipher.processFile(CryptoDirection.Decrypt);
                    }
        
                } // end check if file exists
                // This load goes through ImgFileLoadCallback, whose error path starts
                // ImgFileRetryRunnable.
                final ImgFileLoadCallback psttask = new ImgFileLoadCallback(this, "tempEnc/", zoom.sysFileNames[zoom.currentIndex] + ".jpg");
                ImageProcessor.getInstance().loadImage(zoom, psttask);
            }
            if (zoom.mediaType == 1) {
                try {
                    // The thumbnail path is the media path with ".mp4" and ".enc" removed. copy()
                    // gives a mutable bitmap that Canvas can draw on. Any failure, including a
                    // null decode, is caught and the play icon is shown on its own.
                    Bitmap bmp = BitmapFactory.decodeFile(root.getAbsolutePath().replace(".mp4", "").replace(".enc", "")).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas cv = new Canvas(bmp);
                    Bitmap source = BitmapFactory.decodeResource(zoom.getResources(), R.drawable.chat_bubble_media_play);
                    // Centres the icon. For example, a 320x240 thumbnail with a 64x64 icon gives
                    // an offset of (160 - 32, 120 - 32) = (128, 88).
                    cv.drawBitmap(source, bmp.getWidth() / 2 - source.getWidth() / 2, bmp.getHeight() / 2 - source.getHeight() / 2, null);
                    zoom.showBitmap(this.screen, bmp);
                } catch (Exception ex) {
                    zoom.showBitmap(this.screen, BitmapFactory.decodeResource(zoom.getResources(), R.drawable.chat_bubble_media_play));
                }
            }
            if (zoom.mediaType == 2) {
                // Any failure here is swallowed, so showBitmap isn't called and no audio icon
                // appears.
                try {
                    Bitmap bmp = BitmapFactory.decodeResource(zoom.getResources(), R.drawable.viewmedia_audio125x125);
                    zoom.showBitmap(this.screen, bmp);
                } catch (Exception ex) {
                }
            }
        }
    }
}
