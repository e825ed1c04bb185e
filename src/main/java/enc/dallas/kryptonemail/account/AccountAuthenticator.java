/*
 * Answers JavaMail authentication requests for an SMTP sender. On every call it reads the host and
 * username from the sender's current config, logs the host, and wraps both values in a
 * PasswordAuthentication.
 */
package enc.dallas.kryptonemail.account;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import com.rensario.encchat.util.AppLogger;

class AccountAuthenticator extends Authenticator {
    final SmtpSender sender;

    AccountAuthenticator(SmtpSender smtpSender) {
        this.sender = smtpSender;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        String host = this.sender.config.getHost();
        String userName = this.sender.config.getUsername();
        AppLogger.logError("AUTHENTICATION", host);
        return new PasswordAuthentication(host, userName);
    }
}
