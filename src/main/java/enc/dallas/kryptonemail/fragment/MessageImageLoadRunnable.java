/*
 * Chooses the avatar for the message detail view through AvatarImageLoader and sets it on the
 * fragment's profilePictureView.
 */
package enc.dallas.kryptonemail.fragment;

import android.text.TextUtils;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.DbFacade;

class MessageImageLoadRunnable implements Runnable {
	final MessageDetailFragment fragment;
	final String source;
	MessageImageLoadRunnable(MessageDetailFragment fragment, String source) {
		this.fragment = fragment;
		this.source = source;
	}
	@Override
	public void run() {
		AvatarImageLoader imgLoader = AvatarImageLoader.getInstance(this.fragment);

		// With a source, the avatar is set only when hasEmptyRequest returns true. Otherwise the view
		// is left untouched.
		if (!TextUtils.isEmpty(this.source)) {
			boolean isMuted = DbFacade.hasEmptyRequest(this.fragment, this.source);
			if (isMuted) {
				imgLoader.displayJid(this.source, this.fragment.profilePictureView);
			}
		} else {
			if (this.fragment.currentMessage.getSender().equals(this.fragment.ownerEmail)) {
				imgLoader.displayProfile(this.fragment.profilePictureView);
			} else {
				imgLoader.displayEmpty(this.fragment.profilePictureView);
			}
		}
	}
}
