/*
 * Background task that turns an image-picking activity result into the group avatar. loadImage
 * feeds the result to an ImageLoadCallback and returns the task's results right after
 * onActivityResult, so it relies on the callback having set that field by then. onResult then
 * hides loading and, for non-null paths, stores the returned strings on the screen and shows the
 * chosen file as the group avatar.
 */
package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;

import java.io.File;

public class ImageLoadTask extends AsyncTask<Object, Void, String[]> {
    String[] results;
    final MUCInfoScreen screen;

    public ImageLoadTask(final MUCInfoScreen screen) {
        super();
        this.screen = screen;
    }

    protected void onResult(String[] paths) {
        super.onPostExecute(paths);
        this.screen.hideLoading();
        if(paths != null) {
            this.screen.addPhotoView.setVisibility(View.GONE);
            String path = paths[0];
            // A null first path is replaced by an empty string because new File throws on a null
            // path.
            String filePath = path == null ? "" : path;

            this.screen.groupSubject = paths[1];
            this.screen.displayHint = paths[0];
            AvatarImageLoader.getInstance(this.screen).displayFileAsGroup(new File(filePath), this.screen.avatarImage);
            this.screen.avatarImage.setVisibility(View.VISIBLE);
        }

    }

    protected String[] loadImage(Object... params) {
        ImageLoadCallback callback = new ImageLoadCallback(this, (Integer)params[0]);
        callback.enabled = false;
        // params must hold the request code and result code as Integers followed by the Intent, in
        // that order.
        int requestCode = ((Integer)params[0]).intValue();
        int resultCode = ((Integer)params[1]).intValue();
        Intent data = (Intent)params[2];
        callback.onActivityResult(this.screen, requestCode, resultCode, data, MUCInfoScreen.currentJid);
        return this.results;
    }

    @Override
    protected String[] doInBackground(Object... params) {
        return this.loadImage(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        this.onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The add-photo view is hidden before loading starts; onResult shows the avatar only when
        // paths came back.
        this.screen.addPhotoView.setVisibility(View.GONE);
        this.screen.showLoading();
    }
}
