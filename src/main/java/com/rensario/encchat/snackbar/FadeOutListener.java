/*
 * Finishes hiding a notice once its fade-out animation ends. Notices marked removeOnHide are
 * detached from their parent; others just become GONE and stay attached.
 */
package com.rensario.encchat.snackbar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
	private final ClickHandler notice;

	FadeOutListener(ClickHandler notice) {
		this.notice = notice;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		View v = notice.getView();
		if (notice.removeOnHide()) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				// The removal is posted to the parent rather than done inside the animation
				// callback.
				parent.post(new RemoveViewTask(this, parent, v));
			}
		} else {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
