/*
 * Supplies the SMTP user name and password from the owning helper's account settings whenever a
 * session built with authentication asks for credentials.
 */
package enc.dallas.kryptonemail.account;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class StoreAuthenticator extends Authenticator {

    final EmailServerHelper owner;

    StoreAuthenticator(final EmailServerHelper owner) {
        this.owner = owner;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {

        // The settings are read at each request, so changes to the owner's accountSettings apply
        // to the next authentication.
        return new PasswordAuthentication(owner.accountSettings.getSmtpUser(),
                owner.accountSettings.getSmtpPassword());

    }
}
