/*
 * Rewrites a stored account. It loads the account and server records keyed by the messageId email,
 * writes label as the account email and as the server's SMTP host and username, and saves both
 * keyed by the account's port. If the network is up, it verifies sign-in and queues an error
 * notification on a non-zero code. It then always queues dismissal of the loading screen on the
 * owner's UI thread.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Context;

import com.rensario.encchat.ui.screen.LoadingScreen;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.files.NetworkChecker;
import enc.dallas.kryptonemail.files.SignInFailureNotifier;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.ServerConfig;

class SaveMessageTask implements Runnable {
    final Context context;
    final String messageId;
    final String label;
    final LoadingScreen completion;
    final ChangePasswordFragment owner;

    SaveMessageTask(ChangePasswordFragment owner, Context context,
            String messageId, String label,
            LoadingScreen completion) {

        this.owner = owner;
        this.context = context;
        this.messageId = messageId;
        this.label = label;
        this.completion = completion;
    }

    @Override
    public void run() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        ServerConfig serverConfig = databaseHelper.getServerByAccountEmail(messageId);
        AccountConfig accountConfig = databaseHelper.getAccountByEmail(messageId);

        accountConfig.setEmail(label);
        databaseHelper.updateAccount(accountConfig.getPort(), accountConfig);

        serverConfig.setSmtpHost(label);
        serverConfig.setUsername(label);
        databaseHelper.updateServer(accountConfig.getPort(), serverConfig);

        NetworkChecker networkChecker = new NetworkChecker(context);
        Boolean isNetWorking = networkChecker.isNetworkAvailable();
        if (Boolean.valueOf(isNetWorking)) {
            SignInFailureNotifier signInFailureNotifier = new SignInFailureNotifier(context, messageId);
            if (signInFailureNotifier.verifyAccount() != 0) {
                int errorCode = signInFailureNotifier.verifyAccount();

                owner.activity.runOnUiThread(new ErrorToastTask(this, errorCode));
            }
        }
        // This runs after the verification branch whether or not an error was queued, so the
        // loading screen closes on both paths.
        owner.activity.runOnUiThread(new CompletionNotifier(this));
    }
}
