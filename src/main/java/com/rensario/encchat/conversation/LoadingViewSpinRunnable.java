/*
 * Advances the loading spinner one step and rebuilds its rotation matrix about the spinner
 * bitmap's centre.
 */
package com.rensario.encchat.conversation;

import android.graphics.Matrix;

class LoadingViewSpinRunnable implements Runnable {
    final LoadingView view;

    LoadingViewSpinRunnable(LoadingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // rotation cycles 0 to 9 and each step is 36 degrees, so ten runs make one full turn;
        // rotation 3 draws at 108 degrees.
        this.view.rotation = (this.view.rotation + 1) % 10;
        this.view.rotationMatrix = new Matrix();
        int pivotX = LoadingView.spinnerBitmap.getWidth() / 2;
        int pivotY = LoadingView.spinnerBitmap.getHeight() / 2;
        // Moving the centre to the origin, rotating and moving back makes the spin pivot on the
        // bitmap centre, not its top-left corner.
        this.view.rotationMatrix.postTranslate(-pivotX, -pivotY);
        this.view.rotationMatrix.postRotate(this.view.rotation * 36);
        this.view.rotationMatrix.postTranslate(pivotX, pivotY);
        this.view.invalidate();
    }
}
