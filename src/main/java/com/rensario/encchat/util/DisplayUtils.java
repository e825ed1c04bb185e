package com.rensario.encchat.util;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class DisplayUtils {

    /**
     * Density-independent pixels to pixels on this screen, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
