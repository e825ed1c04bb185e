package com.rensario.encchat.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A counter text that can stand on a round badge: the badge is drawn behind the text while it is
 * shown, and nothing is drawn behind it otherwise.
 */
public class BadgerView extends TextView {
	private final GradientDrawable badge = new GradientDrawable();

	public BadgerView(Context context) {
		this(context, null);
	}

	public BadgerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		badge.setColor(Color.RED);
		badge.setCornerRadius(100f);
	}

	public void setShowBadger(boolean show) {
		setBackgroundDrawable(show ? badge : null);
	}
}
