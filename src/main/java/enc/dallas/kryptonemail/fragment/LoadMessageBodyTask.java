/*
 * Prepares the current message's body for display. onPreExecute copies fragment.messageContent on
 * the UI thread. doInBackground marks the message read and decrypts marked bodies. onPostExecute
 * renders the body and builds the attachment rows. Each stage compares messageId with
 * fragment.currentId and drops its work once the user has moved to another message.
 */
package enc.dallas.kryptonemail.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.List;
import java.util.regex.Pattern;

class LoadMessageBodyTask extends AsyncTask<Void, Void, Void> {
	final MessageDetailFragment fragment;
	int messageId;
	String body;

	public LoadMessageBodyTask(MessageDetailFragment fragment, int messageId) {
		this.fragment = fragment;
		this.messageId = messageId;
	}

	/**
	 * Newlines are removed first so the pattern can span the whole text. It matches when a "<",
	 * optional spaces, "/" and a later ">" appear: "<p>hi</p>" matches, "a < b" does not.
	 */
	private boolean containsHtml(String content) {
		String filteredContent = content.replace("\n", "").replace("\r", "");
		return Pattern.compile(".*< */.*>.*").matcher(filteredContent).matches();
	}

	/**
	 * CRLF is replaced first, so "a\r\nb" becomes "a<br>b" rather than two breaks.
	 */
	private String convertNewlinesToBr(String content) {
		return content.replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (messageId == this.fragment.currentId) {
			this.fragment.canRead = true;
			this.fragment.readable = false;
			if (!this.fragment.currentMessage.getRead()) {
				this.fragment.currentMessage.setRead(Boolean.valueOf(true));
				this.fragment.database.updateMessage(this.fragment.currentMessage.getMessageNumber(), this.fragment.currentMessage);

				// The message number is queued for ReceiveEmailFragment only if that shared list
				// exists.
				if (ReceiveEmailFragment.PENDING_RESTORE_IDS != null)
					ReceiveEmailFragment.PENDING_RESTORE_IDS.add(String.valueOf(this.fragment.currentMessage.getMessageNumber()));
			}

			// Bodies carrying the --##-- marker are decrypted first
			if (body.contains("--##--")) {
				this.fragment.readable = true;

				this.fragment.senderAddress = this.fragment.getSenderAddress(this.fragment.currentMessage);
				if (messageId != this.fragment.currentId) {
					return null;
				}

				String decryptedBody = this.fragment.decryptBody(this.fragment.chatAddress, this.fragment.currentMessage, this.fragment.senderAddress);
				if (messageId != this.fragment.currentId) {
					return null;
				}
				// If decryption returns nothing, body keeps the original text and canRead becomes
				// false.
				if ((!TextUtils.isEmpty(decryptedBody))) {
					body = decryptedBody;
					this.fragment.canRead = true;
				} else {
					this.fragment.canRead = false;
				}
			}
			if (!containsHtml(body))
			{
				body = convertNewlinesToBr(body);
			}
		}
		return null;
	}


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (messageId == this.fragment.currentId) {
			this.fragment.messageContent = body;
			this.fragment.loadHtmlBody(body);

			if (this.fragment.currentMessage.getAnswered()) {
				this.fragment.tabLayout.setVisibility(View.VISIBLE);
				List<enc.dallas.kryptonemail.model.ServerSettings> attachments = this.fragment.database.getAttachments(String.valueOf(this.fragment.currentMessage.getMessageNumber()));
				// Sized to the attachment count and indexed by row position;
				// AttachmentClickListener.saveAttachment uses them to remember saved copies.
				this.fragment.flags = new boolean[attachments.size()];
				this.fragment.labels = new String[attachments.size()];

				for (int i=0;i<fragment.flags.length;i++) {
					this.fragment.flags[i] = false;
				}

				for (int i= 0;i<attachments.size();i++) {
					View attachmentView = this.fragment.createAttachmentView(i, attachments.get(i), this.fragment.currentMessage);
					this.fragment.attachmentsContainer.addView(attachmentView);
				}
			} else {
				this.fragment.tabLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		body = this.fragment.messageContent;
	}
}
