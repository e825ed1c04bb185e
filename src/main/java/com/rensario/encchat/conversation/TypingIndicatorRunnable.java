/*
 * Shows the typing text in the subtitle by posting itself again on the UI handler every 400 ms for
 * five ticks, about two seconds. It then resets the counter and starts stopTypingRunnable on a new
 * thread. Exceptions are swallowed.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.R;

class TypingIndicatorRunnable implements Runnable {
    final ConversationActivity_v3 activity;

    TypingIndicatorRunnable(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (this.activity.progressTick < 5) {
                this.activity.subtitleView.setText(this.activity.getResources().getString(R.string.ok_text_typing));
                this.activity.progressTick++;
                this.activity.uiHandler.postDelayed(this, 400L);
            } else {
                this.activity.progressTick = 0;
                this.activity.uiHandler.removeCallbacks(this);
                new Thread(this.activity.stopTypingRunnable).start();
            }
        } catch (Exception e) {
        }
    }
}
