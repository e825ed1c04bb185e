/*
 * Receives pinch scale changes; its return value becomes the onScale result.
 */
package com.rensario.enc.sip.compat;

public interface PinchListener {

	boolean onScaleChanged(PinchZoomDetector detector);

}
