/*
 * Shows the user's own profile photo in the zoom viewer. It decodes profile/profile.jpeg under the
 * app folder on external storage into the image view. It then stores the image and view sizes on
 * the zoom activity, as ImgLoadSuccessRunnable does, and calls handleGestureEnd. If the file is
 * missing, it shows a built-in drawable instead. It changes views directly, so it has to run on
 * the UI thread.
 */
package com.rensario.ec.encchat.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.util.DataAccessUtil;

import java.io.File;
import java.net.URI;

class ProfileImageLoader implements Runnable {

    final ImgViewZoom zoom;
    final LoadingScreen screen;

    ProfileImageLoader(ImgViewZoom zoom, LoadingScreen screen) {
        this.zoom = zoom;
        this.screen = screen;
    }

    @Override
    public void run() {
        StringBuilder urlString = new StringBuilder();
        // The own photo where the app keeps it (DataAccessUtil.saveProfilePhoto).
        urlString.append("file://")
                .append(Environment.getExternalStorageDirectory()).append(DataAccessUtil.ROOT_DIR).append("profile/profile.jpeg");
        // URI.create throws IllegalArgumentException for characters not allowed in a URI, such as
        // a space, so the built path must not contain them.
        File buildQuery = new File(URI.create(urlString.toString()));
        File mfile = new File(buildQuery.toString());
        if (mfile.exists()) {
            Bitmap avatar = BitmapFactory.decodeFile(mfile.getAbsolutePath());
            zoom.imageView.setImageBitmap(avatar);
            screen.dismissDialog();
            zoom.imageView.invalidate();
            Rect imageBounds = new Rect();
            zoom.imageView.getDrawingRect(imageBounds);
            zoom.drawableWidth = zoom.imageView.getDrawable().getIntrinsicWidth();
            zoom.drawableHeight = zoom.imageView.getDrawable().getIntrinsicHeight();
            // The scaled size starts at the intrinsic size, which is a scale of 1, as in
            // ImgLoadSuccessRunnable.
            zoom.scaledImageWidth = zoom.drawableWidth;
            zoom.scaledImageHeight = zoom.drawableHeight;
            zoom.viewWidth = zoom.imageView.getWidth();
            zoom.viewHeight = zoom.imageView.getHeight();
            zoom.handleGestureEnd(null, null);
        } else {
            // The placeholder case stores no sizes and doesn't call handleGestureEnd.
            zoom.imageView.setImageDrawable(zoom.getResources().getDrawable(R.drawable.one));
            screen.dismissDialog();
        }
    }
}
