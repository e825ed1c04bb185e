/*
 * Touch listener that passes each touch event of a view to a gesture detector, so gestures such as
 * double taps are recognised on it.
 */
package com.rensario.encchat.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {

	private final UserSignUpActivity activity;
	private final GestureDetector detector;
	
	GestureTouchListener(UserSignUpActivity activity, GestureDetector detector){
		this.activity = activity;
		this.detector = detector;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		arg0.performClick();
        // The detector's result decides whether the event counts as consumed.
        return this.detector.onTouchEvent(arg1);
	}
}
