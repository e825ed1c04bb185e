/*
 * Opens the compose screen as a reply-all to the message being viewed, passing the fragment's
 * currentId as message_id and REPLY_ALL as the type.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class ReplyAllClickListener implements View.OnClickListener {
	final MessageDetailFragment fragment;
	ReplyAllClickListener(MessageDetailFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.fragment, ComposeFragment.class);
		intent.putExtra("message_id", this.fragment.currentId);
		intent.putExtra("type", "REPLY_ALL");
		this.fragment.startActivity(intent);
	}
}
