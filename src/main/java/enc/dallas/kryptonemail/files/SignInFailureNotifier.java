package enc.dallas.kryptonemail.files;

import android.content.Context;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailServerHelper;
import enc.dallas.kryptonemail.model.ServerConfig;

/**
 * Signs in to the incoming server of the account stored under the given address. verifyAccount
 * returns EmailServerHelper's status: 0 when signed in, a negative code otherwise.
 */
public class SignInFailureNotifier {

    private final Context context;
    private final String email;

    public SignInFailureNotifier(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    public int verifyAccount() {
        ServerConfig serverConfig = DatabaseHelper.getInstance(context).getServerByAccountEmail(email);
        if (serverConfig == null) {
            return EmailServerHelper.statusUnknownError;
        }
        return new EmailServerHelper().checkLogin(serverConfig.getIncomingHost(), serverConfig.getIncomingPort(),
                serverConfig.getClientCert(), serverConfig.getSmtpHost(), serverConfig.getProtocol(),
                serverConfig.getSecurity());
    }
}
