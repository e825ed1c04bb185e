package enc.dallas.kryptonemail.files;

import enc.dallas.kryptonemail.adapter.MessageList;

/**
 * One group of the message list (a date group such as "Today"): its title, its messages, how many
 * of them are selected and whether all of them are.
 */
public class TransferState {

    private String title;
    private MessageList attachment = new MessageList();
    private int progress;
    private boolean completed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MessageList getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageList attachment) {
        this.attachment = attachment;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
