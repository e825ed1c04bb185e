/*
 * Logs the user in to XMPP and holds the resulting connection. startLogin reads AppPreferences,
 * builds the user id from the country-code value plus AppConfig.HOLDER_VALUE_E, and passes it to
 * doXmppLogin. doXmppLogin starts a LoginTask thread if the network is up. sendMessage sends on
 * the connection field when it is set. cleanUpConnection disconnects a live connection through
 * XmppQuickDisconnectTask, which clears the field from its own thread.
 */
package com.rensario.encchat.xmpp;

import org.jivesoftware.smack.SmackException;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Starts the XMPP login on a background thread and manages the resulting connection.
 */
public class XmppQuickLogin
{
    /**
     * doXmppLogin checks the network with this field, not with its context argument.
     */
    public Context g_context;
    /**
     * Stays null until something assigns it. sendMessage drops messages while it is null.
     */
    public XMPPTCPConnection connection = null;
    XmppQuickConnection quickConnection;
    private String userJid = null;
    /**
     * Set only by startLogin, so getUserJid returns null until startLogin has run.
     */
    private AppPreferences account;
    static String TAG = "XmppQuickLogin";

    public XmppQuickLogin(Context context)
    {
        AppUtils.logDebug(TAG, "#XmppQuickLogin#");
        try
        {
            this.g_context = context;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Internet connection status.
     */
    public static boolean isNetworkConnected(Context con)
    {
        // Returns false when there is no active network. Otherwise it returns that network's
        // connected state.
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
        {
            // There are no active networks.
            return false;
        }
        else
        {
            return ni.isConnected();
        }

    }


    public String getUserJid()
    {
        // Caches the first non-null country-code value. It returns that value without the suffix
        // that startLogin appends.
        if (this.userJid == null)
        {
            if (account != null)
            {
                this.userJid = account.getCountryCode();
            }
        }
        return this.userJid;
    }

    public void startLogin(Context context)
    {
        AppLogger.logInfo(TAG, "startLogin &&&&&&&&&&&&&&&&&&&&");

        try
        {
            this.g_context = context;
            account = AppPreferences.initInstance(g_context);
            String defaultUserId = account.getCountryCode();
            // A missing or empty value skips the login silently.
            if ((defaultUserId != null) && (defaultUserId.equals("") == false))
            {
                defaultUserId = defaultUserId + AppConfig.HOLDER_VALUE_E;

                String defaultUserPassword = account.getSessionPassword();
                doXmppLogin(g_context, defaultUserId, defaultUserPassword);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void doXmppLogin(Context context, String defaultUserId, String defaultPassword)
    {
        AppLogger.logInfo(TAG, "DoXMPPLogin:" + defaultUserId + ":****");
        try
        {
            // With no network, nothing starts and no status is reported.
            if (isNetworkConnected(g_context))
            {
                AppUtils.logDebug(TAG, "default login user id:" + defaultUserId + "|pwd:****");

                AppUtils.logDebug(TAG, "connection:" + connection);

                LoginTask loginTask = new LoginTask(this, context, defaultUserId, defaultPassword);
                // The login runs off the caller's thread, so doXmppLogin returns before the login
                // ends.
                new Thread(loginTask).start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void onLoginStatus(String msg)
    {
    }

    //Send chat message to intended recipient.
    public void sendMessage(Message msg)
    {
        // A null message, or no connection, means the message is dropped silently.
        if ((msg != null) && (connection != null))
        {
            try {
                connection.sendStanza(msg);
            } catch (SmackException.NotConnectedException e) {
                // The message is lost. The exception is only logged and not passed to the caller.
                AppLogger.logException(TAG, e);
            }
        }
    }

    // Disconnects a live connection on a background thread, otherwise just drops it.
    public void cleanUpConnection()
    {
        AppLogger.logInfo(TAG, "CleanUpConnection:" + connection);

        if (connection != null)
        {
            if (connection.isConnected())
            {
                Thread thread = new Thread(new XmppQuickDisconnectTask(this), "xmpp-disconnector");
                // Marked as a daemon so that a pending disconnect does not keep the VM from
                // exiting.
                thread.setDaemon(true);
                thread.start();
            }
            else
            {
                connection = null;
            }
        }
    }

    // check for Connection network.
    public boolean hasNetworkConnection(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        // The same check as isNetworkConnected, available on an instance.
        return (networkinfo != null) && networkinfo.isConnected();
    }
}
