package enc.dallas.kryptonemail.fragment;

import java.util.List;

import javax.mail.Message;

import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.account.MessageHandler;
import enc.dallas.kryptonemail.files.FileUtils;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerSettings;

class MessageContentLoader extends BaseMessageRunnable {
	final MessageDetailFragment fragment2;
	MessageContentLoader(MessageDetailFragment fragment, int messageId) {
		super(fragment, messageId);
		this.fragment2 = fragment;
	}

	/**
	 * getAnswered serves as the "attachments saved" flag here. It is set only when at least one
	 * attachment was found, so messages without any are peeked again each time. Exceptions are
	 * printed and swallowed.
	 */
	private void saveAttachments(Message currentMessage, MessageHeader currentMessage2) {

		try {
			if (!currentMessage2.getAnswered()) {

				AttachmentManager attachmentDownloader = new AttachmentManager();

				// The directory path gets a trailing "/" so file names can be appended directly.
				List<ServerSettings> remoteAttachments = attachmentDownloader.peekAttachments(currentMessage, currentMessage2, FileUtils.getImageDirectory(this.fragment2.currentMessage) + "/");

				if (remoteAttachments != null && remoteAttachments.size() > 0) {
					currentMessage2.setAnswered(true);
					this.fragment2.database.updateMessageAttachmentFlag(currentMessage2.getMessageNumber(), currentMessage2);
					for (ServerSettings remote : remoteAttachments) {
						this.fragment2.database.insertAttachment(String.valueOf(currentMessage2.getMessageNumber()), remote);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// The fetch happens before the id check. A message switched during the fetch then gets its
		// result discarded.
		Message currentMessage = this.fragment2.getRemoteMessage(this.fragment2.currentMessage.getMimeType());
		// skip the result if another message was opened meanwhile
		if (this.fragment2.currentId == this.messageId) {
			if (currentMessage != null) {

				this.fragment2.messageContent = MessageHandler.readContent(currentMessage);

			}

			// Checked again after readContent, which can be slow, so content for a message the
			// user has since left is not shown.
			if (this.fragment2.currentId == this.messageId) {
				if (this.fragment2.messageContent != null) {


					// This marker string counts as a load failure, the same as null content.
					if (this.fragment2.messageContent.equalsIgnoreCase("#ONE_KRYPTO_@Error_when_loading_content@")) {
						this.fragment2.showErrorOnUi("Email content couldn't be downloaded.");
					} else {


						// The snippet is saved only for successfully loaded content, before the
						// message is shown.
						this.fragment2.saveSnippet(this.fragment2.currentMessage, this.fragment2.messageContent);

						this.fragment2.markReadAsync(messageId);
					}
				} else {
					this.fragment2.showErrorOnUi("Email content couldn't be downloaded.");
				}


			}
		}

	}
}
