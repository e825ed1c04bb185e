/*
 * Click handler that hides the To and Cc tab layouts and the sort-up view in the message detail
 * screen, and shows the sort-down view in their place.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class MessageViewModeClickListener implements View.OnClickListener {
	final MessageDetailFragment fragment;
	MessageViewModeClickListener(MessageDetailFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View view) {
		this.fragment.sortDownView.setVisibility(View.VISIBLE);
		this.fragment.toTabLayout.setVisibility(View.GONE);
		this.fragment.ccTabLayout.setVisibility(View.GONE);
		this.fragment.sortUpView.setVisibility(View.GONE);
	}
}
