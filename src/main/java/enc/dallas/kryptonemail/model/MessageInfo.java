/*
 * Holds one message's uid, size, subject, sender, recipient, two dates and three flags as a plain
 * bean with no logic. The flags are Boolean wrappers, so the default constructor leaves them null
 * and getFlagged, getSeen and getDeleted can return null, unlike MessageHeader's flag getters.
 * Dates are kept by reference: a Date changed after it is passed in changes what the getters
 * return.
 */
package enc.dallas.kryptonemail.model;

import java.util.Date;

public class MessageInfo {

    private int messageUid;
    private int size;
    private String subject;
    private String from;
    private String to;
    private Date sentDate;
    private Date receivedDate;
    private Boolean flagged;
    private Boolean seen;
    private Boolean deleted;

    public MessageInfo() {

    }

    /**
     * Stores each argument as given, including null flags and null dates; nothing is checked or
     * copied.
     */
    public MessageInfo(int messageUid, int size, String subject, String from,
                       String to, Date sentDate, Date receivedDate, Boolean flagged, Boolean seen, Boolean deleted) {
        this.messageUid = messageUid;
        this.size = size;
        this.subject = subject;
        this.from = from;
        this.to = to;
        this.sentDate = sentDate;
        this.receivedDate = receivedDate;
        this.flagged = flagged;
        this.seen = seen;
        this.deleted = deleted;
    }

    public void clear() {
    }

    public void setMessageUid(int messageUid) {
        this.messageUid = messageUid;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public int getMessageUid() {
        return messageUid;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public int getSize() {
        return size;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public Boolean getSeen() {
        return seen;
    }

    public Boolean getDeleted() {
        return deleted;
    }
}
