package enc.dallas.kryptonemail.account;

import android.content.Context;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.util.AppLogger;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.util.BASE64DecoderStream;

import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;
import enc.dallas.kryptonemail.model.ServerSettings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/**
 * Reads headers, bodies and ids from JavaMail messages and builds outgoing messages. Outgoing
 * fields come from MessageHeader as follows: preview is TO, snippet is CC, summary is BCC, sender
 * is From and toAddress is the HTML body. For attachments, ServerSettings host is the file path
 * and username is the file name.
 */
public class MessageHandler {
    /**
     * Always returns {@code null}.
     */
    public Message loadMessage(AccountConfig account, String folder, Context context) {
        return null;
    }

    /**
     * Looks up one message by UID in the named folder. Returns null on any MessagingException,
     * including a folder that does not exist, since open() then fails.
     */
    public Message fetchMessageByUid(Store store, String folder, long uid) {
        Message message = null;
        try {
            Folder selectFolder = store.getDefaultFolder().getFolder(folder);
            // A folder that does not implement UIDFolder throws ClassCastException here, and it is
            // not caught by this method.
            UIDFolder ufolder = (UIDFolder) selectFolder; // create a uid folder from the current folder
            // After got it, we have to open it to retrieve or perform some operations on that folder
            selectFolder.open(Folder.READ_WRITE);
            // Null when no message in the folder carries this UID.
            message = ufolder.getMessageByUID(uid);
        } catch (MessagingException e) {
            return null;
        }
        return message;
    }

    /**
     * Returns the messages in the range sorted oldest first. Returns null if the helper returns
     * null or throws MessagingException.
     */
    public Message[] fetchMessages(ServerConfig serverConfig, long dateFrom, long dateTo, boolean selfSigned, String folder) {
        Message[] messages = null;
        EmailServerHelper emailHelper = new EmailServerHelper(serverConfig, selfSigned);
        try {
            messages = emailHelper.fetchMessagesInRange(dateFrom, dateTo, folder);
            if (messages != null) {
                // Sort messages by date, oldest first
                Arrays.sort(messages, new MessageDateComparator(this));
            }
        } catch (MessagingException e) {
            messages = null;
        }
        return messages;
    }

    /**
     * Date used for sorting: received date, else sent date, else the current time. Each lookup
     * swallows its own exception so a broken header still yields a value. An undated message gets
     * "now", so it sorts after every message dated in the past.
     */
    final long getDateMillis(Message message) {
        Date date = null;
        try {
            date = message.getReceivedDate();
        } catch (Exception e) {
        }
        if (date == null) {
            try {
                date = message.getSentDate();
            } catch (Exception ex) {
            }
        }
        if (date == null) { // no date on the message, use the current time
            date = Calendar.getInstance().getTime();
        }
        return date.getTime();
    }


    /**
     * Builds a MessageHeader from the envelope data of a message. The content itself is not loaded.
     *
     * @param message the message to read the info from
     * @return the MessageHeader of the message, or null if its folder can't be opened
     */
    public static MessageHeader fromMessage(Message message, String fromFolder, String from) throws MessagingException {

        // Start setting the fields from the message object
        String receiveDate = "", sendDate = "";


        // Envelope fields are loaded lazily and need an open folder. A folder that cannot be
        // opened makes this method return null instead of throwing.
        Folder messageFolder = message.getFolder();
        if (!messageFolder.isOpen()) {

            try {

                messageFolder.open(Folder.READ_ONLY);
            } catch (MessagingException e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        MessageHeader messageHeader;
        /**
         * The From of the message may not be given in the header
         */
        // Get the From of the message
        String sender = "";

        // Get the subject of the message
        String subject = KryptoApplication.getInstance().getResources().getString(R.string.no_subject);




        try {
            // Unfold first so a subject split over several header lines decodes as one encoded
            // text. Any failure keeps the localized no-subject default.
            String subjectLine = message.getSubject();
            if (subjectLine != null)
                subject = MimeUtility.decodeText(MimeUtility.unfold(message.getSubject()));
        } catch (Exception e) {
        }

        try {
            // Each address field is read in its own try, so one malformed header only leaves that
            // field empty.
            sender = addressesToString(message.getFrom());
        } catch (Exception e) {
        }

        // Get the TO of the message
        String to = "";
        try {
            to = addressesToString(message.getRecipients(Message.RecipientType.TO));
        } catch (Exception e) {
        }

        // Get the CC of the message
        String cci = "";
        try {
            cci = addressesToString(message.getRecipients(Message.RecipientType.CC));
        } catch (Exception e) {
        }

        // Check selected
        Boolean selected = false;

        // check if some one mention user in this mail

        Boolean mentioned = false;

        // check if this email is answered
        Boolean answered = false;

        // check if this mail is draft
        Boolean draft = false;

        // check if the message is encrypted
        Boolean encrypted = false;

        // Get the send date of the message
        Date sentDate = null;
        try {
            sentDate = message.getSentDate();

        } catch (Exception e) {
            AppLogger.logInfo("MessageHandler", "Sent date should be: " + message.getHeader("Date")[0]);
        }
        // A missing sent date becomes the current time.
        if (sentDate == null) {
            sentDate = new Date();
        }

        // Get the received and send time of the message message
        Date resDate = null;
        try {
            resDate = message.getReceivedDate();
        } catch (Exception e) {
        }
        // The received date falls back to the sent date, so both timestamps below are never null.
        // They are stored as epoch-millisecond decimal strings.
        if (resDate == null) {
            resDate = sentDate;
        }
        receiveDate = String.valueOf(resDate.getTime());
        sendDate = String.valueOf(sentDate.getTime());

        // Get the read and unread flag of the message
        Boolean read = false;

        try {
            // The SEEN flag is the read state; a failure leaves the message unread.
            read = message.isSet(Flags.Flag.SEEN);
        } catch (Exception e) {
        }

        // check if the message has signature
        Boolean hasSignature = false;
        // create the caller MessageHeader
        messageHeader =
                new MessageHeader(fromFolder, selected,
                        sender, "1",
                        hasSignature, mentioned, answered,
                        draft, to, subject,
                        read, sendDate,
                        receiveDate, "",
                        "#ONE_KRYPTO_@Error_when_loading_content@",
                        encrypted, 0, cci, "", from);

        return messageHeader;
    }


    /**
     * Get message id from a given mail
     *
     * @param message Message to get information from
     * @return string from id object
     */
    public static String getMessageId(Message message) {
        // Returns the Message-ID with its first and last characters removed, for example
        // "<abc@host>" becomes "abc@host". It is never null: a message without an id, or one that
        // fails to load, gets a fresh random id.
        MimeMessage mimeMessage;
        String uid = null;
        try {
            // A message that is not a MimeMessage throws ClassCastException, which is not caught
            // here.
            mimeMessage = (MimeMessage) message;
            Folder folder = mimeMessage.getFolder();
            if (!folder.isOpen()) {
                folder.open(Folder.READ_ONLY);
            }
            uid = mimeMessage.getMessageID();
            if (uid != null)
                uid = uid.substring(1, uid.length() - 1); // remove unnecessary symbols
        } catch (MessagingException | NullPointerException e) {
            AppLogger.logError("Mail-Client", "Can't get the message ID of the message");
        }

        // Construct id if mail id is null
        if (uid == null) {
            // A new random id is made on every call, so two calls for the same id-less message
            // return different values.
            uid = UUID.randomUUID().toString() + "@mailhost.example";
        }

        return uid; // Mail id

    }


    /**
     * Reads the first text/html body part it finds and returns it as a string, otherwise the last
     * text/xxx body part. If it can't find such a part, returns an empty string.
     *
     * @param multipart A multipart that consists out of multiple <code>BodyParts</code>.
     * @return String representation of the retrieved <code>BodyPart</code> with a text MIME-type
     * @throws IOException
     */
    private static String readTextPart(Multipart multipart) throws IOException, MessagingException {
        String content = "";

        for (int j = 0; j < multipart.getCount(); j++) {
            Part p = multipart.getBodyPart(j);
            MimeBodyPart mimeBodyPart = (MimeBodyPart) p;

            if (mimeBodyPart.isMimeType("TEXT/HTML")) {

                content = readText(multipart.getBodyPart(j));
                break;
            } else if (mimeBodyPart.isMimeType("TEXT/*"))
                content = readText(multipart.getBodyPart(j));

        }

        return content;
    }

    /**
     * A text part as its declared charset gives it; raw bytes in the default charset only when no
     * handler decodes the type.
     */
    private static String readText(Part part) throws IOException, MessagingException {
        Object text = part.getContent();
        return text instanceof String ? (String) text : org.apache.commons.io.IOUtils.toString(part.getInputStream());
    }


    /**
     * Reads the content of a multipart/related message. If the text of the first body part references
     * inline images with "cid:", those references are replaced with data URIs.
     *
     * @param multipart
     * @return The message content, or a localized error text if no content was found
     * @throws IOException
     * @throws MessageRemovedException
     */
    private static String readMultipartContent(Multipart multipart, Message mimeMessage) throws IOException, FolderClosedException,
            MessageRemovedException, MessagingException {
        // Only the first body part is searched for text. Inline images are collected from all
        // parts of the outer multipart.
        String content = "";

        // Multipart nested in the first body part
        Multipart currentContent;
        MimeBodyPart mimeBodyPart

                = (MimeBodyPart) multipart.getBodyPart(0);
        // The first body part may itself be a multipart; get the text in this case
        if (mimeBodyPart.getContent() instanceof Multipart) {
            currentContent = (Multipart) mimeBodyPart.getContent();

            content = readTextPart(currentContent);

            // replace cid-references (only if there have been some, stated by the "cid:" substring
            // in the content) with data-uri's
            if (content.contains("cid:")) {

                // Let MimeMultipart ignore the boundary parameter of the content-type
                System.setProperty(
                        "mail.mime.multipart.ignoreexistingboundaryparameter",
                        "true");

                // get referenced inline images and convert them to data-URI's
                InlineImage[] images = collectInlineImages(multipart);
                // Slots for parts that are not images are null and are skipped.
                for (InlineImage image : images) {

                    if (image != null) {

                        // The content id is read as a regular expression, and only its first
                        // occurrence is replaced. An image referenced twice keeps its second cid:
                        // reference.
                        content = content.replaceFirst(
                                "cid:" + image.getContentId(),
                                "data:image/jpg;base64,"
                                        + image.getData());


                    }

                }

            }

        }


        // This handles messages that don't include html
        if (content.equals("") && mimeBodyPart.isMimeType("TEXT/*")) {
            try {
                content = readText(mimeBodyPart);
            } catch (Exception ignored) {

            }
        }

        // There has been a content we cant account for because of unknown(yet) format
        if (content.equals("")) {
            content = KryptoApplication.getInstance().getResources().getString(
                    R.string.we_have_problem_in_content_mail);
        }


        return content;
    }

    /**
     * This method recursively get text content from message. It does not make any attachment
     * processing.
     *
     * @param msgPart Current part of message.
     * @return Message's text or "#ONE_KRYPTO_@Error_when_loading_content@ if there were any error.
     */
    public static String getTextContent(Part msgPart) {
        // Returns null when no text part exists anywhere in the tree. Any exception yields the
        // load-error marker instead.
        String result;
        try {
            // check if current part is text
            if (msgPart.isMimeType("text/*")) {
                // return the first text part we find
                result = (String) msgPart.getContent();
            }
            // check if current part is alternative
            else if (msgPart.isMimeType("multipart/alternative")) {
                // Scanning order decides the result. An html part, or any part that is neither
                // plain nor html, returns at once and ends the scan. A plain part is kept only if
                // it is the first one found.
                Multipart mp = (Multipart) msgPart.getContent();
                // default value for result
                result = null;
                // parse all parts by recursive calls of this procedure
                for (int i = 0; i < mp.getCount(); i++) {
                    Part bp = mp.getBodyPart(i);
                    // check if it's plain text part
                    if (bp.isMimeType("text/plain")) {
                        // first found plain text part
                        if (result == null)
                            result = getTextContent(bp);
                    }
                    // check if it's html text part
                    else if (bp.isMimeType("text/html")) {
                        // an html part is preferred over a plain text part
                        String s = getTextContent(bp);
                        if (s != null)
                            return s;
                    } else {
                        // some other type, we take it
                        return getTextContent(bp);
                    }
                }
            }
            // check if it is multipart (mixed or related...), parse all
            // parts with recursive calls
            else if (msgPart.isMimeType("multipart/*")) {
                // The first child that yields non-null wins. The error marker is non-null, so a
                // failing early part also ends the search.
                Multipart mp = (Multipart) msgPart.getContent();
                // default value for result
                result = null;
                // parse all parts
                for (int i = 0; i < mp.getCount(); i++) {
                    // we use first text part
                    String s = getTextContent(mp.getBodyPart(i));
                    if (s != null) {
                        result = s;
                        break;
                    }
                }
            }
            // any other case
            else {
                // no text type, end of story...
                result = null;
            }
        } catch (MessagingException me) {
            result = "#ONE_KRYPTO_@Error_when_loading_content@";
        } catch (IOException ioe) {
            result = "#ONE_KRYPTO_@Error_when_loading_content@";
        } catch (Exception e) {
            result = "#ONE_KRYPTO_@Error_when_loading_content@";
        }
        return result;
    }

    /**
     * Translate an array of addresses to string.
     *
     * @param addresses array of addresses
     * @return string format of the addresses array
     */
    public static String addressesToString(Address[] addresses) {

        // Joins the addresses into one comma-separated header string, then decodes any encoded
        // words in it.
        return MailTextUtils.decodeHeader(InternetAddress.toString(addresses));
    }


    /**
     * create a mime message to represent the composed message
     *
     * @param session s  server sender session
     * @param message m  message to be created
     * @return
     * @throws MessagingException
     */
    public static MimeMessage buildMimeMessage(Session session, MessageHeader message, List<ServerSettings> attachments) throws MessagingException {

        // Builds the same message that SmtpSender.sendMessage builds, using the session given.
        // Empty snippet or summary strings leave CC or BCC unset.
        InternetAddress to[];
        InternetAddress cci[] = null;
        InternetAddress bcc[] = null;

        // create the mime message to return
        MimeMessage mimeMessage = new MimeMessage(session);

        // Access parts to get access to attachments along with the message body
        Multipart multipart = new MimeMultipart();


        // parseAddresses returns null on a syntax error. Passing null to setRecipients leaves that
        // header out.
        to = parseAddresses(message.getPreview());
        if (!message.getSnippet().equals(""))
            cci = parseAddresses(message.getSnippet());
        if (!message.getSummary().equals(""))
            bcc = parseAddresses(message.getSummary());

        // Set the destination addresses
        mimeMessage.setRecipients(Message.RecipientType.TO, to);

        if (cci != null)
            mimeMessage.setRecipients(Message.RecipientType.CC, cci);
        if (bcc != null)
            mimeMessage.setRecipients(Message.RecipientType.BCC, bcc);


        // Set the message subject
        mimeMessage.setSubject(message.getSubject());

        // Set the sent date of the message
        mimeMessage.setSentDate(new Date());

        //create the from address
        InternetAddress from = InternetAddress.parse(message.getSender())[0];
        mimeMessage.setFrom(from);

        // create part one which contains the message body
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(message.getToAddress(), "text/html; charset=UTF-8");

        multipart.addBodyPart(mimeBodyPart);

        // create attachment part if any
        if (attachments.size() > 0) {
            for (ServerSettings settings : attachments) {
                // create a part which contains the attachment
                MimeBodyPart attachment = new MimeBodyPart();
                //create a data source from file name
                FileDataSource fds = new FileDataSource(settings.getHost());

                // Set the data handler of the part to contain the attachment
                attachment.setDataHandler(new DataHandler(fds));
                attachment.setFileName(settings.getUsername());

                multipart.addBodyPart(attachment);
            }
        }


        // Set the content of the mime message to be the previously created multipart
        mimeMessage.setContent(multipart);


        return mimeMessage;
    }


    /**
     * create a mail sender object to represent the composed message
     *
     * @param configServer    configure the server we want to use
     * @param message         message to be created
     * @param selectedContent Selected content to share within the message
     * @return the mail sender object
     */
    public static org.apache.commons.mail.HtmlEmail buildMailSender(ServerConfig configServer,
                                                               MessageHeader message, List<ServerSettings> selectedContent) {


        InternetAddress to[];
        InternetAddress cci[] = null;
        InternetAddress bcc[] = null;

        // create a new instance

        org.apache.commons.mail.HtmlEmail mailSender = new org.apache.commons.mail.HtmlEmail();
        mailSender.setHostName(configServer.getPassword());



        int port = Integer.valueOf(configServer.getDomain());
        mailSender.setSmtpPort(port);



        if (configServer.getAllowSelfSigned()) {
            mailSender.setAuthenticator(new org.apache.commons.mail.DefaultAuthenticator(configServer.getHost(), configServer.getUsername()));
        }
        // The SSL/TLS branch is skipped on port 25 even when the config requests it.
        if (configServer.getAuthMethod().
                equalsIgnoreCase(String.valueOf(ConnectionSecurity.SSL_TLS)) &&
                !configServer.getDomain().equals("25")) {
            mailSender.setSSLOnConnect(true);
        }if (configServer.getAuthMethod().
                equalsIgnoreCase(String.valueOf(ConnectionSecurity.STARTTLS))) {
            mailSender.setStartTLSEnabled(true);
        }


        try {
            mailSender.setFrom(configServer.getHost());
        } catch (org.apache.commons.mail.EmailException e) {
            e.printStackTrace();
        }

        // Set the message subject
        mailSender.setSubject(message.getSubject());

        // Set the message body
        try {
            mailSender.setHtmlMsg(message.getToAddress());
        } catch (org.apache.commons.mail.EmailException e) {
            e.printStackTrace();
        }


        to = parseAddresses(message.getPreview());

        if (!message.getSnippet().equals(""))
            cci = parseAddresses(message.getSnippet());
        if (!message.getSummary().equals(""))
            bcc = parseAddresses(message.getSummary());

        // add the addresses in to to the TO recipient list
        if (to != null)
        for (InternetAddress address : to) {
            try {
                mailSender.addTo(address.getAddress());
            } catch (org.apache.commons.mail.EmailException ignored) {
            }
        }

        // add the addresses in cc to the CC recipient list
        if (!message.getSnippet().equals("") && cci != null) {
            for (InternetAddress address : cci) {
                try {
                    mailSender.addCc(address.getAddress());
                } catch (org.apache.commons.mail.EmailException ignored) {
                }
            }
        }

        // add the addresses in bcc to the BCC recipient list
        if (!message.getSummary().equals("") && bcc != null) {
            for (InternetAddress address : bcc) {
                try {
                    mailSender.addBcc(address.getAddress());
                } catch (org.apache.commons.mail.EmailException ignored) {
                }
            }
        }
        // create attachment part if any
        if (selectedContent.size() > 0) {
            for (ServerSettings settings : selectedContent) {
                // create a part which contains the attachment
                org.apache.commons.mail.EmailAttachment attachment = new org.apache.commons.mail.EmailAttachment();
                attachment.setPath(settings.getHost());
                attachment.setDisposition("attachment");
                attachment.setName(settings.getUsername());
                try {
                    mailSender.attach(attachment);
                } catch (org.apache.commons.mail.EmailException ignored) {
                }
            }
        }

        return mailSender;
    }


    /**
     * Parses a comma-separated address list. Returns null, not an empty array, when the syntax is
     * invalid, so callers must check for null.
     */
    protected static InternetAddress[] parseAddresses(final String address) {
        InternetAddress[] iAdds = null;
        try {
            iAdds = InternetAddress.parse(address);
        } catch (AddressException ignored) {
        }
        return iAdds;
    }

    /**
     * A POP3 folder supplies its own string UID. Other folders must implement UIDFolder, and their
     * numeric UID is returned as a decimal string. Returns null on MessagingException, and the
     * folder is left open.
     */
    public static String getUid(Message message) {
        MimeMessage m;
        String uid = null;
        try {
            m = (MimeMessage) message;
            Folder folder = m.getFolder();
            if (!folder.isOpen()) {
                folder.open(Folder.READ_ONLY);
            }

            if (folder instanceof POP3Folder) {
                POP3Folder pf = (POP3Folder) folder;
                uid = pf.getUID(m);
            } else {
                UIDFolder f = (UIDFolder) folder;
                uid = String.valueOf(f.getUID(m));
            }

        } catch (MessagingException e) {
            AppLogger.logError("Mail-Client", "Can't get the message ID of the message");
        }
        return uid;
    }


    /**
     * Collects all inline images from a mime multipart object.
     *
     * @param multipart
     * @return Array of the inline images found, indexed by part position (null where a part is no image)
     * @throws IOException
     * @throws MessageRemovedException
     */
    private static InlineImage[] collectInlineImages(Multipart multipart) throws IOException, MessagingException {
        // The array has one slot per part, in part order. A slot is filled only when the part's
        // content is a BASE64DecoderStream, which is how JavaMail delivers a base64 part that is
        // not text or multipart, and the part has a Content-ID.
        InlineImage[] arrImgs = new InlineImage[multipart.getCount()];

        for (int i = 0; i < arrImgs.length; i++) {
            MimePart part = (MimePart) multipart.getBodyPart(i);

            // if image, convert it to a base64 data string
            if (part.getContent() instanceof BASE64DecoderStream && part.getContentID() != null) {
                BASE64DecoderStream b64ds = (BASE64DecoderStream) part
                        .getContent();
                byte[] bytes = org.apache.commons.codec.binary.Base64.encodeBase64(org.apache.commons.io.IOUtils.toByteArray(b64ds));

                // get identifier of image
                String id = part.getContentID().substring(1,
                        part.getContentID().length() - 1);

                // get converted data string
                String dataString = new String(bytes, "UTF-8");

                // create fetched inline image
                arrImgs[i] = new InlineImage(id, dataString);
            }

        }

        return arrImgs;
    }

    /**
     * @param message message to check
     * @return TRUE if the message has an attachment.
     */
    public static boolean hasAttachment(Message message) throws IOException, MessagingException {
        // Only top-level parts count, and only those with an attachment disposition. Attachments
        // nested in inner multiparts or marked inline are not found.
        boolean hasAttachments = false;
        if (message.getContent() instanceof Multipart) {
            try {
                Multipart mp = (Multipart) message.getContent();
                for (int i = 0; i < mp.getCount(); i++) {
                    MimeBodyPart bp = (MimeBodyPart) mp.getBodyPart(i);
                    if (Part.ATTACHMENT.equalsIgnoreCase(bp.getDisposition())) {
                        hasAttachments = true;
                        break;
                    }
                }
            } catch (MessagingException ignore) {

            }
        }
        return hasAttachments;
    }


    /**
     * Method to return an appropriate message to display to the user
     *
     * @param messagePart The part of body text in the message
     * @return The body of text in the message
     */
    public static String readContent(Message messagePart) {
        // Never returns null, except through getTextContent. Any exception yields the load-error
        // marker. A closed folder is opened read-only and left open.
        String messageBody = "";
        try {
            Folder folder = messagePart.getFolder();

            AppLogger.logInfo("READING CONTENT FOLDER",
                    folder.toString());

            // Content cannot be read from a closed folder.
            if (!folder.isOpen()) {
                folder.open(Folder.READ_ONLY);
            }

            // check the type of message first to know which kind of message handle
            if (messagePart.isMimeType("message/rfc822")) {
                // read the content of the enclosed mail as text
                messageBody = getTextContent((Message) messagePart.getContent());
            } else if (messagePart.isMimeType("multipart/related")) {
                // Replace CID-References with Data-URLs.
                messageBody = readMultipartContent(
                        (Multipart) messagePart.getContent(),
                        messagePart);
            } else if (messagePart.isMimeType("multipart/*")) {
                // return text for HTML type messages
                messageBody = getTextContent(messagePart);
            } else if (messagePart.isMimeType("text/*")) {
                // return text for plain messages
                messageBody = readText(messagePart);
            } else {
                // Unknown types return a localized notice followed by the content type.
                messageBody = KryptoApplication.getInstance().getResources().getString(
                        R.string.not_yet_handled)
                        + messagePart.getContentType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageBody = "#ONE_KRYPTO_@Error_when_loading_content@";

        }
        return messageBody;
    }

    /**
     * Gets all messages that match the specified UID.
     * The range is from start to end. If the end is UID_LAST,
     * messages from start to the end of the UIDFolder are returned.
     */
    public Message[] fetchMessagesByUid(Store store, String folder, long message) {
        // Returns every message from the given UID to the last one, with envelope, flags and the
        // X-Mailer header prefetched in one batch. Returns null on MessagingException. The folder
        // is opened read-write and left open.
        Message messages[];
        try {
            Folder folderServer = store.getDefaultFolder().getFolder(folder);
            UIDFolder uidFolder = (UIDFolder) folderServer;
            folderServer.open(Folder.READ_WRITE);
            // -1 means "from the start", so UID 1 selects the whole folder.
            if (message == -1) {
                message = 1;
            }
            messages = uidFolder.getMessagesByUID(message, UIDFolder.LASTUID);
            // Load the messaged from the folder directory
            FetchProfile fp = new FetchProfile();
            // Add to the header some items for the message for faster retrieve
            fp.add(FetchProfile.Item.ENVELOPE); // Get the envelop of the message
            fp.add(FetchProfile.Item.FLAGS); // Get the flags of the message
            fp.add("X-Mailer"); // Get the mailer used to send the message

            // Fetch the mentioned part for the retrieved messages
            folderServer.fetch(messages, fp);

        } catch (MessagingException e) {
            return null;
        }
        return messages;
    }

}
