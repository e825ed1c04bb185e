/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    public static final int API05_ECLAIR_20 = 5;
    public static final int API08_FROYO_22 = 8;
    public static final int API11_HONEYCOMB_30 = 11;
    public static final int API14_ICE_CREAM_SANDWICH_40 = 14;

    private Version() {
    }

    public static boolean sdkAboveOrEqual(int value) {
        return Build.VERSION.SDK_INT >= value;
    }
}
