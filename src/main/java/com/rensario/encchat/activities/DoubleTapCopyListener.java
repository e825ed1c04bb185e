/*
 * On a double tap, copies the sign-up activity's stored clipboardText through its copyToClipboard
 * method.
 */
package com.rensario.encchat.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapCopyListener extends GestureDetector.SimpleOnGestureListener
{
	final UserSignUpActivity activity;

	DoubleTapCopyListener(UserSignUpActivity activity){
		this.activity = activity;
	}

    @Override
    public boolean onDoubleTap(MotionEvent e) {
    	this.activity.copyToClipboard(this.activity.clipboardText);
        // Reports the tap as not consumed.
        return false;
    }
    
}
