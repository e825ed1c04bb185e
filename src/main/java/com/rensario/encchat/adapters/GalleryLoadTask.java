/*
 * Loads the preview for one gallery page as an AsyncTask. In the background it handles three page
 * types. It decrypts an image into tempEnc/ for ImageProcessor, queues a cached video thumbnail,
 * or picks the audio drawable. Image and video bitmaps arrive later through callbacks that write
 * fragment.bitmap. On the UI thread showResult shows the bitmap, the drawable or an error text,
 * and attaches the click listener where a tap should act.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageProcessor;
import com.rensario.encchat.app.R;

class GalleryLoadTask extends AsyncTask {
    Context context;
    final GalleryPageFragment fragment;
    /**
     * A single listener per task, shared by showResult and VideoImageUiRunnable.
     */
    View.OnClickListener clickListener = new GalleryClickListener(this);

    public GalleryLoadTask(GalleryPageFragment frag, Context cntxt) {
        fragment = frag;
        context = cntxt;
        if (fragment.zoomImageView != null) {
            fragment.zoomImageView.setVisibility(View.GONE);
        }
        if (fragment.messageView != null) {
            fragment.messageView.setVisibility(View.GONE);
        }
    }

    protected Integer loadMedia(Integer... ints) {

        // Shows the progress bar through onProgressUpdate before any work starts.
        publishProgress(new Integer[]{0});

        try {
            // image
            if(fragment.type.equalsIgnoreCase(Integer.toString(10))) {
                byte[] key = new KeyManager(context).getMasterKey();

                AesKey fileKey = new AesKey(key);

                FileCipher fc = new FileCipher(context, fileKey);
                // Decrypts the stored image into tempEnc/ under the same name; the result is not
                // checked here.
                fc.initParts("EncChat Images/", fragment.filePath, "tempEnc/", fragment.filePath);
                fc.processFile(CryptoDirection.Decrypt);

                DecryptImageCallback callback = new DecryptImageCallback(this, "tempEnc/", fragment.filePath, false);
                // loadImage returns before the bitmap exists. DecryptImageCallback stores it and
                // redraws the page when it is ready.
                ImageProcessor.getInstance().loadImage(callback);

            // video
            } else if (fragment.type.equalsIgnoreCase(Integer.toString(31))) {
                // Cuts the name at its first dot, so the thumbnail in video_tb/ is requested by
                // the bare name. For example, "clip.v1.mp4" becomes "clip". This rewrites
                // fragment.filePath itself, so later uses on this page see the shortened name.
                if (fragment.filePath.contains(".")) {
                    int pos = fragment.filePath.indexOf(".");
                    fragment.filePath = fragment.filePath.substring(0, pos);
                }

                VideoImageCallback callback = new VideoImageCallback(this, "video_tb/", fragment.filePath, true);
                ImageProcessor.getInstance().loadImage(callback);

            // audio
            } else if (fragment.type.equalsIgnoreCase(Integer.toString(41))) {
                // Audio has no bitmap; this id makes showResult take the resource branch.
                fragment.resId = R.drawable.viewmedia_audio125x125;
            }

        } catch (Throwable t) {
            // Any throwable is only logged. showResult still runs and shows the error text unless
            // a bitmap or resource was already set.
            AppLogger.logError("GalleryViewPagerAdapter", "GalleryLoadAsyncTask:e:" + t);
        }
        // The result is always 0, and showResult does not read it.
        return new Integer(0);
    }

    /**
     * Picks the bitmap first, then resId, then the error text; resId stays -1 except on audio
     * pages. Paging is switched off and the listener attached for video bitmaps and for the
     * resource branch. DecryptImageCallback calls this again once a late image is ready.
     */
    protected void showResult(Integer result) {
        if (fragment.bitmap != null) {
            fragment.zoomImageView.setImageBitmap(fragment.bitmap);
            if (fragment.type.equalsIgnoreCase(Integer.toString(31))) {
                fragment.zoomImageView.setPagingEnabled(false);

                fragment.zoomImageView.setOnClickListener(clickListener);
            }
            fragment.zoomImageView.setVisibility(View.VISIBLE);
        } else if (fragment.resId != -1) {
            fragment.zoomImageView.setPagingEnabled(false);
            fragment.zoomImageView.setImageResource(fragment.resId);
            fragment.zoomImageView.setVisibility(View.VISIBLE);
            fragment.zoomImageView.setOnClickListener(clickListener);
        } else {
            fragment.messageView.setText(R.string.media_preview_error_msg);
            fragment.messageView.setVisibility(View.VISIBLE);
        }

        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }

    }

    protected void showProgress(Integer... ints) {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The raw AsyncTask passes Object[]. The cast holds because the fragment executes with an
     * Integer[], and publishProgress also sends an Integer[].
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadMedia((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        showProgress((Integer[]) values);
    }



}
