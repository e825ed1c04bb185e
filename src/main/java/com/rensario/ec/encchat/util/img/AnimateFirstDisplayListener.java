/*
 * Fades in each loaded image the first time its URI is shown in the process, and logs the URI with
 * a name cut from it. The image loader calls onLoadingComplete after each load. A shared list of
 * URIs records which ones have already faded in, so later loads of the same URI appear without
 * animation.
 */
package com.rensario.ec.encchat.util.img;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AnimateFirstDisplayListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    private static int fadeDurationMs = 2000;

    /**
     * Static, so every listener instance shares it; this class only adds to it, so the list grows
     * for the life of the process.
     */
    public static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Returns null unless s contains AppConfig.BASE_URL. Otherwise it takes the text after the
     * last '='; with no '=', lastIndexOf gives -1 and the whole string is kept. HOLDER_VALUE_F is
     * appended when the chatroom prefix also appears.
     */
    private String extractProfileName(String s) {
        String profileName = null;
        if ((s != null) && (s.contains(AppConfig.BASE_URL))) {

            profileName = s.substring((s.lastIndexOf("=") + 1), s.length());
            if ((s.contains(AppConfig.CHATROOM_ROOM_PREFIX_URL))) {
                profileName = profileName + AppConfig.HOLDER_VALUE_F;
            }
        }
        return profileName;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String s, View v, Bitmap b) {
        // With a null bitmap nothing is animated or recorded, so a later successful load still
        // counts as the first display.
        if (b != null) {
            // The cast assumes the loader always passes an ImageView.
            ImageView imageView = (ImageView) v;
            boolean firstDisplay = !(displayedUris.contains(s));
            AppLogger.logInfo("AnimateFirstDisplayListener", "Image URI: " + s);
            if (firstDisplay) {
                AppLogger.logInfo("AnimateFirstDisplayListener", "First display: " + s);
                com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, fadeDurationMs);
                displayedUris.add(s);
                AppLogger.logInfo("AnimateFirstDisplayListener", "ProfileName: " + extractProfileName(s));
            }
        }
    }
}
