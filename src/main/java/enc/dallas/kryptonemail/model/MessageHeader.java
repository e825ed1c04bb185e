/*
 * Holds one message's header fields, flags and body, and decrypts content kept in the message's
 * stored HTML. decryptMessage, hasMarker and extractHeader all look that HTML up in DatabaseHelper
 * by getMessageNumber, so messageNumber must be set before any of them is called. Control runs
 * from decryptMessage to hasMarker, then extractHeader, then FileCipher's loadKeyFromMessage and
 * getOutput, and the bare sender address from getSenderAddress decides both isSameAccount and
 * which contact jid is checked. One decryptMessage call reads the HTML three times: once in its
 * own hasMarker check and twice inside extractHeader.
 */
package enc.dallas.kryptonemail.model;

import android.content.Context;
import android.text.Html;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.FileCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.Validator;

import enc.dallas.kryptonemail.account.DatabaseHelper;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class MessageHeader {

    private int messageNumber;
    private String mimeType;
    private String folder;
    private boolean flagged;
    private String sender;
    private String replyTo;
    private boolean answered;
    private boolean deleted;
    private boolean draft;
    private boolean recent;
    private String summary;
    private String preview;
    private String subject;
    private boolean read;

    private String cc;
    private String bcc;
    private String dateText;
    private String toAddress;
    private boolean encrypted;
    private String snippet;
    private String body;

    /**
     * selected, seen, index and summary are not set by the long constructor and keep false, 0 or
     * null until their setters run.
     */
    private boolean selected;
    private boolean seen;

    private int index;

    public MessageHeader() {

    }

    /**
     * Every Boolean argument is unboxed into a primitive field, so a null for any of them throws
     * NullPointerException.
     */
    public MessageHeader(String folder, Boolean flagged,
                         String sender, String replyTo, Boolean answered, Boolean deleted,
                         Boolean draft, Boolean recent,String preview,
                         String subject, Boolean read, String cc, String bcc,
                         String dateText, String toAddress, Boolean encrypted,
                         int messageNumber, String snippet, String body, String mimeType){

        this.messageNumber = messageNumber;
        this.folder = folder;
        this.flagged = flagged;
        this.sender = sender;
        this.replyTo = replyTo;
        this.answered = answered;
        this.deleted = deleted;
        this.draft = draft;
        this.recent = recent;
        this.preview = preview;
        this.subject = subject;
        this.read = read;

        this.cc = cc;
        this.bcc = bcc;
        this.dateText = dateText;
        this.toAddress = toAddress;
        this.encrypted = encrypted;

        this.snippet = snippet;
        this.body = body;
        this.mimeType = mimeType;


    }

    public String getBody() {
        return body;
    }

    /**
     * Returns decrypted text only when the stored HTML has a marker and either the sender matches
     * recipientEmail or the sender's contact jid passes DbFacade.hasEmptyRequest. In every other case
     * it returns "", and a null cipher output also becomes "".
     */
    public String decryptMessage(Context context, String recipientEmail){

        // Without the marker there is nothing to decrypt, so this returns before any contact
        // lookup or cipher is created.
        if(!hasMarker(context)){
            return "";
        }

        String jid = ChatService.getCurrentJid(context);
        // The array captures the current user's jid now; reassigning jid below changes only the
        // value later passed to DbFacade.hasEmptyRequest, not the cipher's recipient.
        String[] recipients = new String[]{ jid };
        boolean senderIsRecipient = isSameAccount(context, recipientEmail);

        if(!senderIsRecipient){
            String senderAddress =  getSenderAddress();
            // The lookup key is the bare address from getSenderAddress, which is "" when the
            // sender text cannot be parsed.
            jid = ContactDatabase.getInstance(context).getJidByEmailOrEmpty(senderAddress);
        }

        FileCipher cipher = new FileCipher(context, recipients, CipherAction.DECRYPT);
        String box = extractHeader(context);

        // The key is loaded from the extracted block on every path, even when the check below then
        // returns "" without reading the output.
        cipher.loadKeyFromMessage(box);

        // When the sender is the recipient, the condition short-circuits and hasEmptyRequest is
        // not called.
        if(senderIsRecipient || DbFacade.hasEmptyRequest(context, jid)){
            String message = cipher.getOutput();
            if(message == null){
                return "";
            }
            return message;
        }

        return "";
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasMarker(Context context){
        // Looks the HTML up by message number on every call; the marker may sit anywhere in it.
        String body = DatabaseHelper.getInstance(context).getMessageHtml(getMessageNumber());
        return !Validator.isEmpty(body) && body.contains("--##--");
    }

    public String extractHeader(Context context){

        String data = "";

        if(!hasMarker(context)){
            return data;
        }

        String body = DatabaseHelper.getInstance(context).getMessageHtml(getMessageNumber());
        String keyword = "--##--";

        // complete a truncated closing marker
        if(body.endsWith("--##")){
            // Example: "...--##--data--##" becomes "...--##--data--##--", so lastIndexOf below
            // finds a full closing marker instead of the opening one.
            body = body.substring(0, body.length()-"--##".length()) + keyword;
        }

        // s is the start of the first marker and e the end of the last, so the slice keeps both
        // markers: for "<p>a</p>--##--K--##--<br>" it is "--##--K--##--". With a single marker, s
        // equals lastIndexOf and the slice is only "--##--".
        int s = body.indexOf(keyword);
        int e = body.lastIndexOf(keyword) + keyword.length();
        data = body.substring(s, e);

        try {
            // Also turns entities such as &amp; back into characters. If this throws, the raw HTML
            // slice is returned and the exception is logged.
            data = Html.fromHtml(data).toString();
        }catch(Exception ex){
            AppLogger.logException("KMessageHeader", ex);
        }

        return data;

    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean isSameAccount(Context context, String recipientEmail) {
        // context is not used. An empty recipientEmail gives false, and so does a sender that
        // getSenderAddress cannot parse, since "" never equals a non-empty address.
        boolean isSame = false;
        if (!Validator.isEmpty(recipientEmail)) {
            isSame = (getSenderAddress().equalsIgnoreCase(recipientEmail));
        }

        return isSame;
    }

    public void reset(){

    }

    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getIndex() {
        return index;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFolder() {
        return folder;
    }

    public void setRecent(Boolean recent) {
        this.recent = recent;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getSender() {
        return sender;
    }

    public void setDraft(Boolean draft) {
        this.draft = draft;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getSubject() {
        return subject;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getCc() {
        return cc;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getBcc() {
        return bcc;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    /**
     * Boolean getters here box a primitive field, so they never return null.
     */
    public Boolean getRead() {
        return read;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Boolean getAnswered() {
        return answered;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public Boolean getRecent() {
        return recent;
    }

    public String getPreview() {
        return preview;
    }

    public String getSnippet() {
        return snippet;
    }

    public Boolean getDraft() {
        return draft;
    }

    public String getDateText() {
        return dateText;
    }

    public String getToAddress() {
        return toAddress;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isSeen() {
        return seen;
    }

    public String getSenderAddress(){

        try{

            InternetAddress []addresses = InternetAddress.parse(getSender());
            if(addresses != null && addresses.length > 0){
                return addresses[0].getAddress();
            }

        } catch (AddressException ex) {

        }

        // A malformed sender is swallowed and, like an empty parse result, gives "".
        return "";
    }
}
