/*
 * Runnable that shows a picked group photo on the create screen. It shows a processed copy of the
 * bitmap when one exists and the default profile drawable otherwise, and in both cases hides the
 * add-photo button and the upload spinner.
 */
package com.rensario.encchat.ui.screen;

import android.graphics.Bitmap;
import android.view.View;

import com.rensario.encchat.util.ImageProcessor;
import com.rensario.encchat.app.R;

class MUCCreateScreenAvatarRunnable implements Runnable {
    final MUCCreateScreen screen;
    final Bitmap bitmap;

    MUCCreateScreenAvatarRunnable(MUCCreateScreen screen, Bitmap bitmap) {
        this.screen = screen;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (this.bitmap != null) {
            this.screen.mucImageView.setImageBitmap(ImageProcessor.processBitmap(this.bitmap));
            this.screen.mucImageView.setVisibility(View.VISIBLE);
        } else {
            // A null bitmap only swaps in the default image and leaves the view's visibility as it
            // was.
            this.screen.mucImageView.setImageDrawable(this.screen.getResources().getDrawable(R.drawable.side_menu_profile_default));
        }
        if (this.screen.addPhotoButton != null) {
            this.screen.addPhotoButton.setVisibility(View.GONE);
        }
        if (this.screen.uploadProgressBar != null) {
            this.screen.uploadProgressBar.setVisibility(View.GONE);
        }
        this.screen.mucImageView.invalidate();
    }
}
