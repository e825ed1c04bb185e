/*
 * Collects message fields for Message2, whose constructor reads these package-visible fields
 * directly; chat JID, recipient and status code are fixed at construction, and the rest are set
 * through chainable setters.
 */
package app.chat;

public class MessageBuilder {

    String senderJid;
    String statusCode;
    String content;
    String recipient;
    boolean outgoing;
    String chatJid;
    String timestamp;

    public MessageBuilder(String chatJid, String recipient,String statusCode) {
        this.chatJid = chatJid;
        this.recipient = recipient;
        this.statusCode = statusCode;
    }

    /**
     * Each call makes a new Message2 from the current field values; without setContent, its
     * payload stays null.
     */
    public Message2 build() {
        return new Message2(this);
    }

    public MessageBuilder setSenderJid(String senderJid) {
        this.senderJid = senderJid;
        return this;
    }

    public MessageBuilder setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
        return this;
    }

    public MessageBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public MessageBuilder setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
