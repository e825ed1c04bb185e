/*
 * Click handler that moves a non-swipeable pager from page 1 back to page 0, showing the left icon
 * and hiding the right one.
 */
package com.rensario.encchat.conversation;

import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.ui.customui.NonSwipeableViewPager;

class LeftTabClickListener implements View.OnClickListener {
    final ConversationActivity_v3 activity;
    final NonSwipeableViewPager pager;
    final ImageView leftIcon;
    final ImageView rightIcon;

    LeftTabClickListener(ConversationActivity_v3 activity, NonSwipeableViewPager pager, ImageView leftIcon, ImageView rightIcon) {
        this.activity = activity;
        this.pager = pager;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when isKsChat is set or page 0 is already current, so repeated clicks
        // leave the pager and icons unchanged.
        if (!this.activity.isKsChat && this.pager.getCurrentItem() == 1) {
            this.pager.setCurrentItem(0);
            this.leftIcon.setVisibility(View.VISIBLE);
            this.rightIcon.setVisibility(View.GONE);
        }
    }
}
