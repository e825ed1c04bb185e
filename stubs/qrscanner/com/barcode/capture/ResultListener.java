/* Stand-in for the QR scanner library's result callback (outside code that can't be had here). */
package com.barcode.capture;

import com.google.zxing.Result;

public interface ResultListener {
    /** The decoded code, or null when the frame held none. */
    void onResult(Result result);
}
