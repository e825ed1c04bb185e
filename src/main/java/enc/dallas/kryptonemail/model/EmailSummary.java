/*
 * Holds the sender and subject of one message for Gson. The SerializedName annotations map sender
 * to the JSON key "from" and subject to "subject", so renaming the Java fields does not change the
 * JSON.
 */
package enc.dallas.kryptonemail.model;

import com.google.gson.annotations.SerializedName;

public class EmailSummary {

    @SerializedName("from")
    private String sender;
    @SerializedName("subject")
    private String subject;

    public EmailSummary() {

    }

    public EmailSummary(String sender, String subject) {
        this.sender = sender;
        this.subject = subject;
    }

    public void clear() {

    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }
}
