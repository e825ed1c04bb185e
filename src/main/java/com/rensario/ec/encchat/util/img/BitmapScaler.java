package com.rensario.ec.encchat.util.img;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {
    /**
    * Compute the scale ratio and return a scaled bitmap.
    * No rotation is applied.
    */
    public static Bitmap scaleBitmap(Bitmap src, int maxW, int maxH) {
        // With rotation 0 the only work is scaling, and src itself is returned when it already
        // fits.
        return scaleAndRotateBitmap(src, maxW, maxH, 0);
    }

    /**
    * Compute the scale ratio and return a scaled (and rotated) bitmap
    *
    * @param maxWidth
    *            the maximum width of the output
    * @param maxHeight
    *            the maximum height of the output
    * @param rotationDegrees
    *            rotation that will be applied on output
    */
    public static Bitmap scaleAndRotateBitmap(Bitmap src, int maxWidth, int maxHeight, int rotationDegrees) {
        int realWidth = src.getWidth();
        int realHeight = src.getHeight();

        int bitmapWidth = realWidth;
        int bitmapHeight = realHeight;

        int boundingWidth = maxWidth;
        int boundingHeight = maxHeight;

        boolean scale = false;
        // At 90 or 270 degrees the output's width and height swap, so the box is swapped before it
        // is compared with the unrotated source.
        if ((rotationDegrees == 90) || (rotationDegrees == 270)) {
            boundingWidth = maxHeight;
            boundingHeight = maxWidth;
        }

        if ((bitmapWidth > boundingWidth) || (bitmapHeight > boundingHeight)) {
            // Determine how much to scale: the dimension requiring less
            // scaling is
            // closer to the its side. This way the image always stays inside
            // your bounding box AND either x/y axis touches it.
            if (((float) boundingWidth / (float) bitmapWidth) < ((float) boundingHeight / (float) bitmapHeight)) {
                // landscape
                bitmapHeight = (int) (((float) boundingWidth / (float) bitmapWidth) * (float) bitmapHeight);
                // Example: 4000x3000 into 1000x1000 gives height 1000/4000*3000 = 750 and width
                // 1000.
                bitmapWidth = boundingWidth;
                scale = true;
            } else {
                // portrait
                bitmapWidth = (int) (((float) boundingHeight / (float) bitmapHeight) * (float) bitmapWidth);
                // Example: 3000x4000 into 1000x1000 gives width 750 and height 1000. The int cast
                // truncates, so 1000/3000*1000 becomes 333.
                bitmapHeight = boundingHeight;
                scale = true;
            }
        }

        // When neither scaling nor rotation is needed, the same src object is returned rather than
        // a copy.
        Bitmap scaledBitmap = src;
        if (scale || rotationDegrees != 0) {
            if (rotationDegrees == 0)
                scaledBitmap = Bitmap.createScaledBitmap(src, bitmapWidth, bitmapHeight, true);
            else {
                Matrix m = new Matrix();
                // sx and sy map the real size to the target size, e.g. 4000 to 1000 gives 0.25.
                // Scaling is applied before rotation, which matches the swapped box.
                float sx = ((float) bitmapWidth) / ((float) realWidth);
                float sy = ((float) bitmapHeight) / ((float) realHeight);
                m.postScale(sx, sy);
                m.postRotate(rotationDegrees);
                scaledBitmap = Bitmap.createBitmap(src, 0, 0, realWidth, realHeight, m, true);
            }
        }
        return scaledBitmap;
    }
}
