/*
 * Draws the view's image clipped to a circle with a ring border of configurable width and color.
 * Each change to the image, size or border width goes through setupShader, which wraps the current
 * bitmap in a BitmapShader, derives both radii from the view size and border, and has
 * updateShaderMatrix scale and centre the bitmap inside the inner bounds as CENTER_CROP would.
 * onDraw then paints two circles with the prepared paints. Setup requested before the constructor
 * body finishes is held back by ready and pendingSetup and replayed once the styled attributes are
 * read.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_ZERO = 0;
    private static final int DEFAULT_FLAG_ONE = 1;
    private static final int DEFAULT_FLAG_ZERO = 0;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = DEFAULT_ZERO;
    private int borderWidth = DEFAULT_ZERO;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float borderRadius;
    private boolean imageCircleEnabled = true;
    /**
     * Neither flag has an initializer, so values written while ImageView's constructor calls the
     * overridden setters survive; field initializers only run after super returns.
     */
    private boolean pendingSetup;
    private boolean ready;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_ZERO);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(DEFAULT_SCALE_TYPE);

        // Border width and color default to 0, so with no attributes the ring has zero width and a
        // fully transparent color.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, DEFAULT_ZERO);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_ZERO);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_ZERO);
        a.recycle();

        ready = true;

        // If ImageView's constructor already set a drawable, the shader is built now that the
        // border values are known.
        if (pendingSetup) {
            setupShader();
            pendingSetup = false;
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly. A ColorDrawable, or any drawable without
     * an intrinsic size, is rendered into a 1x1 bitmap. Returns null for a null drawable or when allocation
     * fails.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            // Drawables without an intrinsic size, and every ColorDrawable, become a single pixel,
            // which the shader's scale then stretches across the circle.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(DEFAULT_FLAG_ONE, DEFAULT_FLAG_ONE, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(DEFAULT_FLAG_ZERO, DEFAULT_FLAG_ZERO, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void setupShader() {
        // Before the constructor body has run, the request is only remembered.
        if (!ready) {
            pendingSetup = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewBounds.set(DEFAULT_FLAG_ZERO, DEFAULT_FLAG_ZERO, getWidth(), getHeight());
        // The stroke is centred on borderRadius, so half the border lies inside it. Example: a
        // 100x100 view with borderWidth 4 gives borderRadius 48, imageBounds from 4 to 96 (92
        // wide) and imageRadius 46, so the ring spans 46 to 50.
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2.0f, (viewBounds.width() - borderWidth) / 2.0f);

        imageBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth, viewBounds.height() - borderWidth);
        imageRadius = Math.min(imageBounds.height() / 2.0f, imageBounds.width() / 2.0f);

        // Before the first layout the view is 0x0 and the radii come out zero or negative;
        // onSizeChanged reruns this with the real size.
        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = DEFAULT_FLAG_ZERO;
        float dy = DEFAULT_FLAG_ZERO;

        shaderMatrix.set(null);

        // Cross-multiplying compares aspect ratios without division: a relatively wider bitmap is
        // fitted to the height and centred horizontally, otherwise it is fitted to the width and
        // centred vertically. Example: a 200x100 bitmap in 92x92 bounds gives scale 0.92 and dx
        // -46.
        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
            scale = imageBounds.height() / bitmapHeight;
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageBounds.width() / bitmapWidth;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 then casting truncates toward zero, and borderWidth shifts the image inside
        // the ring; dx -46 becomes -45, then -41 with a 4-pixel border.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, not even the border, while the view has no drawable.
        if (getDrawable() == null) {
            return;
        }

        if (imageCircleEnabled) {
            // Integer division puts the centre on a whole pixel, for example 25 for a
            // 51-pixel-wide view.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        } else {
            // Draws the bitmap at the top-left corner, once with each paint.
            canvas.drawBitmap(bitmap, DEFAULT_FLAG_ZERO, DEFAULT_FLAG_ZERO, imagePaint);
            canvas.drawBitmap(bitmap, DEFAULT_FLAG_ZERO, DEFAULT_FLAG_ZERO, borderPaint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupShader();
    }

    public void setBorderColor(int _borderColor) {
        if (_borderColor == borderColor) {
            return;
        }

        borderColor = _borderColor;
        // Only the paint changes; the radii do not depend on color, so no setup is rerun.
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(int _borderWidth) {
        if (_borderWidth == borderWidth) {
            return;
        }

        borderWidth = _borderWidth;
        // Both radii and the shader offset depend on borderWidth, so the full setup reruns.
        setupShader();
    }

    @Override
    public void setImageBitmap(Bitmap _bitmap) {
        super.setImageBitmap(_bitmap);
        bitmap = _bitmap;
        setupShader();
    }

    /**
     * Enables the image circle mask. Default is enabled. If this param
     * configured setted to <b>false</b> the image circle border will not be painted.
     */
    public void setImageCircleEnabled(boolean _imageCircleEnabled) {
        // The new value is read on the next onDraw.
        imageCircleEnabled = _imageCircleEnabled;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads back the drawable that super resolved from the resource id.
        bitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Only CENTER_CROP is accepted and any other value throws; the accepted value is not
        // forwarded because the constructor already set it on super.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
