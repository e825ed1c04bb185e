/*
 * Stand-in for the QR scanner library's camera fragment (outside code that can't be had here).
 * There is no camera: a frame is handed in with decode(), read with zxing, and the result goes to
 * the listener.
 */
package com.scanner.capture.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.support.v4.app.Fragment;

import com.barcode.capture.ResultListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureFragment extends Fragment {
    private ResultListener resultListener;
    private boolean capturing = true;

    /** The preview area; no camera draws into it here. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void stopCapture() {
        capturing = false;
    }

    /** Reads a QR code from the frame and hands it, or null, to the listener. */
    public void decode(Bitmap frame) {
        if (!capturing || resultListener == null) {
            return;
        }
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        LuminanceSource source = new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            result = null;
        }
        resultListener.onResult(result);
    }
}
