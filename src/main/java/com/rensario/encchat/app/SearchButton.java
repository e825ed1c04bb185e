/*
 * Image view that resets to the search icon as touches start and end, then hands every event to
 * ImageView's own handling.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SearchButton extends ImageView {
	public SearchButton(final Context context) {
		super(context);
	}

	public SearchButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onTouchEvent(final MotionEvent event) {
		// Action 0 is ACTION_DOWN; 1, 3 and 4 are ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE.
		// Other actions, such as moves, leave the image as it is.
		switch (event.getAction()) {
		case 0: {
			this.setImageResource(R.drawable.icon_search);
			break;
		}
		case 3:
		case 1:
		case 4: {
			this.setImageResource(R.drawable.icon_search);
			break;
		}
		}
		return super.onTouchEvent(event);
	}
}
