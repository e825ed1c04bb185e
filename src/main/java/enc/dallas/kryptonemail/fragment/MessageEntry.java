/*
 * Pairs a JavaMail Message with its MessageHeader; both fields are public and mutable, and the
 * constructor stores them as given.
 */
package enc.dallas.kryptonemail.fragment;

import javax.mail.Message;

import enc.dallas.kryptonemail.model.MessageHeader;

public class MessageEntry {

    public Message message;
    public MessageHeader header;

    public MessageEntry(Message message, MessageHeader header) {
        super();

        this.message = message;
        this.header = header;
    }
}
