package enc.dallas.kryptonemail.account;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.rensario.encchat.util.AppLogger;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;
import enc.dallas.kryptonemail.model.ServerSettings;

/**
 * Sends mail over JavaMail SMTP. Config fields are used as they stand: getPassword() is the host,
 * getDomain() is the port, and getHost() and getUsername() are the remaining connect arguments.
 */
public class SmtpSender {

    ServerConfig config;


    /**
     * Leaves config null. testConnection and sendMessage then fail inside their try blocks and
     * return false.
     */
    public SmtpSender() {

    }

    public SmtpSender(ServerConfig config) {
        this.config = config;
        AppLogger.logError("SERVER CONFIG:", config.getPassword() +
                " : " + config.getHost() + " : " + config.getAuthMethod());
    }


    /**
     * Returns null when the list cannot be parsed; callers must check for null.
     */
    protected static InternetAddress[] parseAddresses(final String address) {
        InternetAddress[] iAdds = null;
        try {
            iAdds = InternetAddress.parse(address);
        } catch (AddressException e) {
            e.printStackTrace();
        }
        return iAdds;
    }

    /**
     * Returns true only if the transport reports connected after connect. Any exception, including
     * a missing config, returns false.
     */
    public boolean testConnection() {

        try {

            // Set the property of the email
            Properties properties = new Properties();

            String protocol = "smtp";
            // Set the address of the host to be used as the server used in sending mail
            properties.put("mail.smtp.host", config.getPassword());
            // Change the default port used to port provided by the default email server
            properties.put("mail.smtp.port", config.getDomain());

            // If the authentication needed is set
            if (config.getAuthMethod().equals(ConnectionSecurity.STARTTLS)) {
                AppLogger.logError("SET PROPERTY", "STARTTLS");
                // set the TLS property
                properties.put("mail.smtp.starttls.enable", "true");
                // set the factory port and factory class
                properties.put("mail.smtp.ssl.socketFactory.port", config.getDomain());
                properties.put("mail.smtp.ssl.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
            }

            // If the authentication needed is set
            if (config.getAuthMethod().equals(ConnectionSecurity.SSL_TLS)) {
                // set the TLS property
                AppLogger.logError("SET PROPERTY", "SSL_TLS");
                // set the transport protocol to be smtps
                protocol = "smtps";
                properties.put("mail.smtp.ssl.enable", "true");
                // set the factory port and factory class
                properties.put("mail.smtp.ssl.socketFactory.port", config.getDomain());
                properties.put("mail.smtp.ssl.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
            }

            // create the mail session to authenticate the credentials
            Session mailSession;

            // SMTP auth and the authenticator are added only when getAllowSelfSigned() is true.
            if (config.getAllowSelfSigned()) {
                // set the authentication credentials
                properties.put("mail.smtp.auth", "true");
                AccountAuthenticator authenticator = new AccountAuthenticator(this);
                // getInstance builds a new session from these properties on each call, as
                // sendMessage does.
                mailSession = Session.getInstance(properties, authenticator);
            } else {
                mailSession = Session.getInstance(properties);
            }

            // Create a new transport for the server session
            Transport transport = mailSession.getTransport(protocol);

            // Connect to the mail server
            transport.connect(config.getPassword(), config.getHost(), config.getUsername());

            // We can check if the transport is connected successfully or not
            boolean connected = transport.isConnected();
            transport.close();
            return connected;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Returns true once the server accepts the message. Any exception returns false, including an
     * unparseable recipient list or sender, or a missing attachment file.
     */
    public boolean sendMessage(MessageHeader message, List<ServerSettings> attachments) {

        try {
            InternetAddress to[];
            InternetAddress cci[] = null;
            InternetAddress bcc[] = null;

            // Set the property of the email
            Properties properties = new Properties();
            // Set the address of the host to be used as the server used in sending mail
            properties.put("mail.transport.protocol", "smtp");
            properties.put("mail.smtp.host", config.getPassword());
            // Change the default port used to port provided by the default email server
            properties.put("mail.smtp.port", config.getDomain());

            // If the authentication needed is set
            if (config.getAuthMethod().equals(String.valueOf(ConnectionSecurity.STARTTLS))) {

                AppLogger.logError("SET PROPERTY", "STARTTLS");
                AppLogger.logError("PORT", config.getDomain());
                // set the TLS property
                properties.put("mail.smtp.starttls.enable", "true");
                // set the factory port and factory class
                properties.put("mail.smtp.ssl.socketFactory.port", config.getDomain());
                properties.put("mail.smtp.ssl.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
            }

            // If the authentication needed is set
            if (config.getAuthMethod().equals(String.valueOf(ConnectionSecurity.SSL_TLS))) {

                // set the TLS property
                AppLogger.logError("SET PROPERTY", "SSL_TLS");
                properties.put("mail.smtp.ssl.enable", "true");
                // set the factory port and factory class
                properties.put("mail.smtp.ssl.socketFactory.port", config.getDomain());
                properties.put("mail.smtp.ssl.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
            }

            // create the mail session to authenticate the credentials
            Session mailSession;

            if (config.getAllowSelfSigned()) {
                // set the authentication credentials
                properties.put("mail.smtp.auth", "true");
                AccountAuthenticator authenticator = new AccountAuthenticator(this);
                // getInstance builds a new session from these properties, so config changes apply
                // on every send.
                mailSession = Session.getInstance(properties, authenticator);
            } else {
                mailSession = Session.getInstance(properties);
            }

           // Create a new transport for the server session
            Transport transport = mailSession.getTransport("smtp");

            // create the mime message to send
            MimeMessage mimeMessage = new MimeMessage(mailSession);

            // Access parts to get access to attachments along with the message body
            Multipart multipart = new MimeMultipart();

            to = parseAddresses(message.getPreview());
            if (!message.getSnippet().equals(""))
                cci = InternetAddress.parse(message.getSnippet());
            if (!message.getSummary().equals(""))
                bcc = InternetAddress.parse(message.getSummary());

            // Set the destination addresses
            mimeMessage.setRecipients(Message.RecipientType.TO, to);

            if (cci != null)
                mimeMessage.setRecipients(Message.RecipientType.CC, cci);
            if (bcc != null)
                mimeMessage.setRecipients(Message.RecipientType.BCC, bcc);


            AppLogger.logError("START SET SUBJECT, DATE AND FROM", "START SET SUBJECT, DATE AND FROM");
            // Set the message subject
            mimeMessage.setSubject(message.getSubject());

            // Set the sent date of the message
            mimeMessage.setSentDate(new Date());

            //create the from address
            InternetAddress from = InternetAddress.parse(message.getSender())[0];
            mimeMessage.setFrom(from);

            AppLogger.logError("START SET SUBJECT AND DATE", "START SET SUBJECT AND DATE");
            // create part one which contains the message body
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            // The body is sent as HTML and declared as UTF-8.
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

            try {
                // Connect to the mail server
                transport.connect(config.getPassword(), config.getHost(), config.getUsername());

                // We are creating the message and ask the server to send it
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
                AppLogger.logError("MESSAGE SENT", "MESSAGE SENT");
            } finally {
               // Close the connection
                transport.close();
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();


        }
        return false;
    }
}
