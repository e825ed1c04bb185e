package com.rensario.encchat.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that a ListView in choice mode can check: it keeps the checked state, shows it as the
 * activated state of its views.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	private boolean checked = false;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			setActivated(checked);
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
