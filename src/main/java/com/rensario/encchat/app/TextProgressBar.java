/*
 * Progress bar that draws a text string centred over the bar, using its own white, 16 px,
 * anti-aliased paint. setText and setTextColor change what is drawn and call drawableStateChanged.
 * onDraw draws the bar, then measures the text and places it in the middle.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    /**
     * Starts empty so that onDraw can measure it before any setText.
     */
    private String text = "";
    private int lastValue;
    private Paint    paint;
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;

    public TextProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Shared by all three constructors. onDraw and setTextColor depend on paint being set here.
     */
    protected void initPaint() {
        paint = new Paint();
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextSize(16);
        paint.setAntiAlias(true);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Subtracting the bounds centre centres the glyphs rather than the baseline. For example,
        // on a 200x40 bar with a bounds centre of (30, -6), the text draws at x 70 with baseline y
        // 26.
        int x = getWidth() / 2 - bounds.centerX();
        int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText(text, x, y, paint);

    }

    /**
     * Shares the view's monitor with onDraw, so a text change and a draw do not overlap.
     */
    public synchronized void setText(String text) {
        this.text = text;
        drawableStateChanged();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        drawableStateChanged();
    }


}
