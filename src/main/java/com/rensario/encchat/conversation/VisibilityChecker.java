/*
 * A Gate that stays open while the weakly held view is shown; INVISIBLE or GONE closes it, and a
 * view already collected counts as open.
 */
package com.rensario.encchat.conversation;

import android.view.View;

import com.rensario.encchat.chat.Gate;

import java.lang.ref.WeakReference;

/**
 * Visibility checker that tracks view visibility.
 */
class VisibilityChecker implements Gate {
    /**
     * The weak reference means the gate does not keep the view in memory.
     */
    WeakReference<View> viewRef;

    public VisibilityChecker(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    private boolean isViewVisible() {
        View view = this.viewRef.get();
        if (view == null) {
            return true;
        }

        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isOpen() {
        return isViewVisible();
    }
}
