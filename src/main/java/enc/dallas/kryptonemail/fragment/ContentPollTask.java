/*
 * Timer task that waits for a message's HTML to appear in the database. Each run re-reads the HTML
 * while the fragment still shows the same message. Once content arrives it cancels the fragment's
 * refreshTimer and marks the message read; after too many empty polls it shows an error and
 * cancels the timer instead.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.util.AppLogger;

import java.util.TimerTask;

class ContentPollTask extends TimerTask {
   final MessageDetailFragment fragment;
   int messageId;
   public ContentPollTask(MessageDetailFragment fragment, int messageId)
   {
      this.fragment = fragment;
      this.messageId = messageId;
   }

   @Override
   public void run() {
      if (messageId == this.fragment.currentId) {
         // The first run skips the read and judges whatever messageContent already holds.
         if (this.fragment.pollCount != 0) {
            this.fragment.messageContent = this.fragment.database.getMessageHtml(this.fragment.currentId);
            AppLogger.logInfo("HTMLCONTENT_1", this.fragment.pollCount + " " + this.fragment.messageContent);
         }
         this.fragment.pollCount += 1;
         // Checked again because the database read may finish after the user has moved to another
         // message; while content is still missing and the count is 10 or less, the timer keeps
         // running.
         if (messageId == this.fragment.currentId) {
            // Gives up after ten polls
            if (this.fragment.pollCount > 10 && ((this.fragment.messageContent == null) || this.fragment.messageContent.equalsIgnoreCase("Email content couldn't be downloaded."))) {
               // Counting from 0, the eleventh run gives up unless its own read found content.
               this.fragment.showErrorOnUi("Email content couldn't be downloaded.");
               if (this.fragment.refreshTimer != null) {
                  this.fragment.refreshTimer.cancel();
                  this.fragment.refreshTimer = null;
               }
            } else if ((this.fragment.messageContent != null) && (!this.fragment.messageContent.equalsIgnoreCase("Email content couldn't be downloaded."))) {
                   if (this.fragment.refreshTimer != null) {
                      this.fragment.refreshTimer.cancel();
                      this.fragment.refreshTimer = null;
                   }
                   this.fragment.markReadAsync(messageId);
            }
         }
      }
   }
}
