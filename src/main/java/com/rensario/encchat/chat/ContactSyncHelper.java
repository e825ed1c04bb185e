/*
 * Keeps the user's number-verification record as a SyncState. The state is read from preferences
 * when the helper is built and written back after each change, stored as JSON in the preference
 * reached through getMsisdn and setMsisdn. setVerificationState can also restart a contact sync
 * through VerifiedContactProcessor, and startInitAsync runs the start-up IMSI check on a new
 * thread.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppPreferences;

public class ContactSyncHelper {

    Context context = null;
    private SyncState state = null;

    public static void startInitAsync(Context context) {

        InitAtStartTask task = new InitAtStartTask(context);
        (new Thread(task)).start();
    }

    /**
     * Leaves state null when there is no context, no stored string, or JSON that cannot be read;
     * callers then see an unverified number.
     */
    private void loadState() {
        if (this.context != null) {
            AppPreferences prefs = AppPreferences.initInstance(context);
            String sval = prefs.getMsisdn();

            if ((sval != null)) {

                try {
                    AppLogger.logInfo("ContactSyncHelper", "loadData:gson:" + sval);
                    this.state = SyncState.fromJson(sval);
                } catch (Exception ex) {

                }
            }
        }
    }

    private void saveState() {
        AppPreferences prefs = AppPreferences.initInstance(context);
        if (this.state != null) {
            String gsonJ = this.state.toJson();
            if (gsonJ != null) {

                prefs.setMsisdn(gsonJ);
            }
        }
    }

    final SyncState getState() {
        return this.state;
    }

    /**
     * Returns "" when there is no state or the number is not verified.
     */
    public String getVerifiedMsisdn() {
        if ((this.state != null) && (this.state.isNumberVerified() == true)) {

            return this.state.getMsisdn();
        }

        return "";
    }

    /**
     * Creates the state on first use. In both cases the current IMSI from preferences is recorded
     * with the number, and the state is saved.
     */
    public void updateState(String msisdn) {

        String imsi = AppPreferences.initInstance(context).getImsi();

        if (this.state == null) {
            this.state = new SyncState(msisdn, imsi);
        } else {
            this.state.setImsi(imsi);
            this.state.setMsisdn(msisdn);
        }

        this.saveState();
    }

    /**
     * The flag is saved before the sync starts because startSync builds a fresh ContactSyncHelper
     * that reloads state from preferences. With no state, the flag is not stored and that sync
     * ends at once as unverified.
     */
    public void setVerificationState(boolean verificationState, boolean resetScanValues) {
        if (this.state != null) {
            this.state.setNumberVerified(verificationState);
            this.saveState();
        }

        if (resetScanValues == true) {
            try {
                AppLogger.logInfo("ContactSyncHelper", "setNumberVerified:context:" + this.context);
                if (this.context != null) {
                    ContactProcessor contactProcessor = new VerifiedContactProcessor(this, context);
                    contactProcessor.setSkipSync(true);
                    contactProcessor.onSyncReset();
                    contactProcessor.startSync();
                }
            } catch (Exception ex) {
                AppLogger.logError("ContactSyncHelper", "setNumberVerified:e:" + ex);
            }
        }
    }

    /**
     * For example, "+4412" becomes "4412", and an unverified number gives "".
     */
    public String getMsisdnWithoutPlus() {

        String msisdn = this.getVerifiedMsisdn();
        if ((msisdn != null) && (msisdn.startsWith("+"))) {

            msisdn = msisdn.substring(1);
        }

        return msisdn;
    }

    public boolean isNumberVerified() {
        if (this.state != null) {

            return this.state.isNumberVerified();
        }

        return false;
    }

    public ContactSyncHelper(Context activity) {
        this.context = activity;
        this.loadState();
    }
}
