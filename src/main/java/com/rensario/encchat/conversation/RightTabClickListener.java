/*
 * Click handler that moves a non-swipeable pager from page 0 to page 1, hiding the left icon and
 * showing the right one.
 */
package com.rensario.encchat.conversation;

import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.ui.customui.NonSwipeableViewPager;

class RightTabClickListener implements View.OnClickListener {
    final ConversationActivity_v3 activity;
    final NonSwipeableViewPager pager;
    final ImageView leftIcon;
    final ImageView rightIcon;

    RightTabClickListener(ConversationActivity_v3 activity, NonSwipeableViewPager pager, ImageView leftIcon, ImageView rightIcon) {
        this.activity = activity;
        this.pager = pager;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when isKsChat is set or page 1 is already current, so repeated clicks
        // leave the pager and icons unchanged.
        if (!this.activity.isKsChat && this.pager.getCurrentItem() == 0) {
            this.pager.setCurrentItem(1);
            this.leftIcon.setVisibility(View.GONE);
            this.rightIcon.setVisibility(View.VISIBLE);
        }
    }
}
