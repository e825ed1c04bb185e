/*
 * Background task that downloads one message's body for MessageDetailFragment. run fetches the
 * remote message and reads its text with MessageHandler.readContent into the fragment's
 * messageContent. It then either saves a snippet and marks the message read, or shows a download
 * error. The messageId given at construction is compared with the fragment's currentId, so results
 * for a message the user has already left are dropped.
 */
package enc.dallas.kryptonemail.fragment;

import java.util.List;

import javax.mail.Message;

import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.account.MessageHandler;
import enc.dallas.kryptonemail.files.FileUtils;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerSettings;

class MessageContentLoader extends BaseMessageRunnable {
	MessageContentLoader(MessageDetailFragment fragment, int messageId) {
		super(fragment, messageId);
	}

	private void saveAttachments(Message currentMessage, MessageHeader currentHeader) {

		try {
			if (!currentHeader.getAnswered()) {

				AttachmentManager attachmentDownloader = new AttachmentManager();

				List<ServerSettings> remoteAttachments = attachmentDownloader.peekAttachments(currentMessage, currentHeader, FileUtils.getImageDirectory(this.fragment.currentMessage) + "/");

				if (remoteAttachments != null && remoteAttachments.size() > 0) {
					currentHeader.setAnswered(true);
					this.fragment.database.updateMessageAttachmentFlag(currentHeader.getMessageNumber(), currentHeader);
					for (ServerSettings remote : remoteAttachments) {
						this.fragment.database.insertAttachment(String.valueOf(currentHeader.getMessageNumber()), remote);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Message currentMessage = this.fragment.getRemoteMessage(this.fragment.currentMessage.getMimeType());
		// skip the result if another message was opened meanwhile
		if (this.fragment.currentId == this.messageId) {
			if (currentMessage != null) {

				this.fragment.messageContent = MessageHandler.readContent(currentMessage);

			}

			// Checked a second time because readContent can take a while, during which the user
			// may open another message.
			if (this.fragment.currentId == this.messageId) {
				if (this.fragment.messageContent != null) {


					// This marker text, matched ignoring case, is treated as a failed read and
					// gets the same error as a null body.
					if (this.fragment.messageContent.equalsIgnoreCase("#ONE_KRYPTO_@Error_when_loading_content@")) {
						this.fragment.showErrorOnUi("Email content couldn't be downloaded.");
					} else {


						// Only a body that was read successfully is saved as the snippet and marks
						// the message read, through markReadAsync.
						this.fragment.saveSnippet(this.fragment.currentMessage, this.fragment.messageContent);

						this.fragment.markReadAsync(messageId);
					}
				} else {
					this.fragment.showErrorOnUi("Email content couldn't be downloaded.");
				}


			}
		}

	}
}
