/*
 * Wraps a ScaleGestureDetector that reports back to this object, feeding touch events in and
 * passing each scale change out to one listener, which reads the factor through getScaleFactor.
 * After release, handleTouchEvent and getScaleFactor must not be called, since the wrapped
 * detector is then null.
 */
package com.rensario.enc.sip.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class PinchZoomDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private PinchListener listener;
	private ScaleGestureDetector detector;

	public PinchZoomDetector(Context c) {
		detector = new ScaleGestureDetector(c, this);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Without a listener the gesture is reported as unhandled.
		if (listener != null) {
			return listener.onScaleChanged(this);
		}
		return false;
	}

	public float getScaleFactor() {
		return detector.getScaleFactor();
	}


	public void setListener(PinchListener l) {
		listener = l;
	}

	public boolean handleTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public void release() {
		listener = null;
		detector = null;
	}

}
