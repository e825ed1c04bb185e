/*
 * An ImageView that draws the loading icon on top of its own content through a matrix that turns
 * the icon 36 degrees about the icon's centre. Each draw while the view is visible posts
 * rotateTask after 100 ms, so drawing repeats as long as the view stays visible.
 */
package com.rensario.encchat.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.app.R;

public class LoadingView extends ImageView {

    /**
     * Static, so the first LoadingView decodes the icon and every later instance reuses it;
     * nothing in this class releases it.
     */
    static Bitmap spinnerBitmap;
    Matrix rotationMatrix;
    int rotation;

    public LoadingView(Context context) {
        super(context);
        initSpinner();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpinner();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSpinner();
    }

    void initSpinner() {
        if (spinnerBitmap == null) {
            spinnerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_loading);
        }
        rotationMatrix = new Matrix();
        // Centre in integer pixels, e.g. a 48×48 icon gives (24, 24): translate to the origin,
        // rotate, then translate back, so the turn pivots on the centre.
        int x = spinnerBitmap.getWidth() / 2;
        int y = spinnerBitmap.getHeight() / 2;

        // 36 degree step around the centre of the bitmap
        rotationMatrix.postTranslate(-x, -y);
        rotationMatrix.postRotate(36);
        rotationMatrix.postTranslate(x, y);

        setScaleType(ScaleType.CENTER);
    }

    Runnable rotateTask = new LoadingViewSpinRunnable(this);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the rotated icon sits on top of any image the view holds.
        canvas.drawBitmap(spinnerBitmap, rotationMatrix, null);
        // keep animating while the view is visible
        if (this.getVisibility() == View.VISIBLE) {
            this.postDelayed(rotateTask, 100);
        }
    }
}
