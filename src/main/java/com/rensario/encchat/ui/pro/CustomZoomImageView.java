/*
 * Image view that draws its drawable through a matrix, fits it into the view during layout, and
 * keeps panning inside the content's edges. Touch and pinch input go to ZoomTouchListener and a
 * ScaleGestureDetector with ZoomScaleListener, which share this view's package-private state such
 * as matrix, mode, normalizedScale and the saved points.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class CustomZoomImageView extends ImageView {

    Matrix matrix;

    // Touch states
    static final int MODE_NONE = 0;
    static final int MODE_DRAG = 1;
    static final int MODE_ZOOM = 2;
    static final int MODE_SETTLE = 3;

    /**
     * Holds one of the MODE_ constants above.
     */
    int mode = MODE_NONE;

    // Remember some things for zooming
    PointF lastPoint = new PointF();
    PointF startPoint = new PointF();
    float minZoom = 1;
    float maxZoom = 3;
    /**
     * Zoom relative to the fitted image. fixTrans multiplies the display size by it, and onMeasure
     * refits only while it is 1.
     */
    float normalizedScale = 1;

    // The size of the ImageView, useful for calculations
    protected float displayWidth;
    /**
     * Both display sizes are the drawable's size at the fitted scale, set in onMeasure.
     */
    protected float displayHeight;
    int viewWidth, viewHeight;
    /**
     * Last non-zero size that a fit was done for, so layout passes at an unchanged size skip
     * refitting.
     */
    int prevViewWidth, prevViewHeight;

    // Detect zoom
    ScaleGestureDetector scaleDetector;

    // Values used on fixing the boundaries
    float[] matrixValues;

    // Whether paging is allowed
    boolean pagingEnabled;

    Context context;

    public CustomZoomImageView(Context context) {
        super(context);
        init(context);
        pagingEnabled = true;
    }

    public CustomZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        pagingEnabled = true;
    }

    private void init(Context context) {
        super.setClickable(true);

        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));

        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // The MATRIX scale type makes the view draw with the image matrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new ZoomTouchListener(this));
    }

    /**
     * Get the fixed translation of the view in some axis.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        // Returns the shift that brings trans back into its allowed range. A view of 1000 with
        // content of 1500 allows [-500, 0], so trans 100 returns -100. Content of 800 allows [0,
        // 200], so trans -20 returns 20.
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    /**
     * Fix the translation of the view, so it won't show empty space.
     */
    void fixTrans() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, displayWidth * normalizedScale);
        float fixTransY = getFixTrans(transY, viewHeight, displayHeight * normalizedScale);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Get the fixed translation of the view in some axis.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        // Drags are ignored on an axis where the content fits in the view; otherwise the delta
        // passes through, and fixTrans clamps it afterwards.
        if (contentSize <= viewSize) {
            return 0;
        }

        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescales image on rotation
        //
        if ((prevViewWidth != viewWidth || prevViewHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            prevViewHeight = viewHeight;
            prevViewWidth = viewWidth;

            // Reinitialize the size values
            if (normalizedScale == 1) {
                Drawable d = getDrawable();
                // With no drawable or a zero intrinsic size there is nothing to fit, so the method
                // returns before fixTrans.
                if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0)
                    return;

                int bmWidth = d.getIntrinsicWidth();
                int bmHeight = d.getIntrinsicHeight();

                float scale;
                float scaleX = (float) viewWidth / (float) bmWidth;
                float scaleY = (float) viewHeight / (float) bmHeight;
                scale = Math.min(scaleX, scaleY);

                // Small images are not enlarged: a 200x200 drawable in a 1080x1920 view gives
                // scales 5.4 and 9.6, capped to 1, and is then centered at offsets 440 and 860.
                if (scale > 1)
                    scale = 1;

                matrix.setScale(scale, scale);

                // For example, a 2160x1080 drawable in a 1080x1920 view scales by 0.5 to 1080x540,
                // leaving 690 pixels above and below and none at the sides.
                float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
                float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
                redundantYSpace /= (float) 2;
                redundantXSpace /= (float) 2;
                matrix.postTranslate(redundantXSpace, redundantYSpace);

                displayWidth = viewWidth - 2 * redundantXSpace;
                displayHeight = viewHeight - 2 * redundantYSpace;
                setImageMatrix(matrix);
            }

            // A zoomed image keeps its matrix across size changes and is only clamped to the new
            // bounds.
            fixTrans();
        }
    }

    public void setMaxZoom(float max) {
        this.maxZoom = max;
    }

    public void setPagingEnabled(boolean enable) {
        this.pagingEnabled = enable;
    }

}
