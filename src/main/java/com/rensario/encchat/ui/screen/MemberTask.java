/*
 * Background task for three member actions on a group chat, chosen by the first execute argument:
 * 1 leaves the room and deletes it locally, 2 syncs the member list to members, and 3 invites
 * pendingJid. The constructor already shows a non-cancelable loading dialog, and onResult
 * dismisses it. runAction returns a status code that onResult, on the UI thread, turns into an
 * info dialog or, after a successful leave, a return to MainActivity, followed in every case by a
 * setupConferenceView refresh.
 */
package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.os.AsyncTask;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.MucProcessor;

import java.util.ArrayList;
import java.util.HashMap;

class MemberTask extends AsyncTask {
    /**
     * These match the literal 200 and 201 codes returned by runAction and checked in onResult.
     */
    private static final int RESULT_OK = 200;
    private static final int RESULT_FAILED = 201;
    /**
     * Set from the first execute argument at the start of runAction and read by onResult after the
     * run.
     */
    public int mode;
    private LoadingScreen dialog;
    /**
     * Target of an invite in mode 3; it stays empty unless setPendingJid is called before execute.
     */
    private String pendingJid;
    /**
     * Room key made of the cleaned conference ID plus HOLDER_VALUE_F, used by the leave, invite
     * and local-delete calls.
     */
    private String storageKey;
    /**
     * Member JIDs for mode 2; only the second constructor sets them, and they are left null
     * otherwise.
     */
    private String[] members;
    final MUCInfoScreen screen;

    public MemberTask(final MUCInfoScreen screen) {
        super();
        this.mode = 0;
        this.pendingJid = "";
        this.screen = screen;
        this.prepare();
    }

    public MemberTask(final MUCInfoScreen screen, String[] members) {
        super();
        this.mode = 0;
        this.pendingJid = "";
        this.screen = screen;
        this.prepare();
        this.members = members;
    }

    /**
     * The key is built and the dialog shown at construction time, before execute runs.
     */
    private void prepare() {
        this.storageKey = MucHelper.getCleanConfId(this.screen.conferenceId) + AppConfig.HOLDER_VALUE_F;
        this.dialog = new LoadingScreen(this.screen.hostActivity);
        this.dialog.enableCancel();
        this.dialog.setCancelable(false);
        this.dialog.showDialog();
    }

    protected Integer runAction(Integer... params) {
        int result;
        // Publishing 0 makes showProgress re-show the dialog from the UI thread at the start of
        // the work.
        this.publishProgress(new Integer[]{Integer.valueOf(0)});
        AppLogger.logInfo("MUCInfoScreen", "conferenceId:" + this.screen.conferenceId);
        this.mode = params[0].intValue();
        switch (params[0].intValue()) {
            case 1:
                // Leaving requires an ONLINE connection; otherwise the failure code 201 is
                // returned without touching local data.
                if (ConnectionManager.getInstance(this.screen.hostActivity).getConnectionState() != ConnectionState.ONLINE) {
                    return 201;
                }

                // Leaving passes the user's own JID for both JID parameters, and local records are
                // removed only if leaveChatRoom returns true.
                if (MucProcessor.leaveChatRoom(this.screen.hostActivity, ChatService.getCurrentJid(), ChatService.getCurrentJid(), this.storageKey, this.screen.conference.getTitle())) {
                    // Local cleanup runs in this order: mark the conference deleted, delete its
                    // account and conference rows, delete messages whose sender is storageKey with
                    // HOLDER_VALUE_F appended again, then disconnect the room.
                    AppLogger.logInfo("MUCInfoScreen", "deleteFlag return:" + DbFacade.markConferenceDeleted(this.screen.hostActivity, this.storageKey));
                    DbFacade.deleteConferenceAccount(this.screen.hostActivity, this.storageKey);
                    DbFacade.deleteConference(this.screen.hostActivity, this.storageKey);
                    DbFacade.deleteMessagesBySender(this.screen.hostActivity, this.storageKey + AppConfig.HOLDER_VALUE_F);
                    MucHelper.disconnectRoom(this.screen.hostActivity, this.storageKey);
                    result = 200;
                } else {
                    result = 201;
                }

                return Integer.valueOf(result);
            case 2:
                if (ConnectionManager.getInstance(this.screen.hostActivity).getConnectionState() != ConnectionState.ONLINE) {
                    return 201;
                }

                // Syncs the room against the selected members and the conference's current active
                // member JIDs.
                int status = MucHelper.syncRoomMembers(this.screen.hostActivity, MUCInfoScreen.currentJid, this.members, this.screen.conference.getActiveMemberJids(), this.screen.conference.getTitle());
                // Status mapping: 1000 becomes 200, 4050 becomes 9004 (not authorized), 4037
                // passes through as the member-limit code, and any other value becomes 201.
                if (status == 1000) {
                    result = 200;
                } else if (status == 4050) {
                    result = 9004;
                } else if (status == 4037) {
                    result = 4037;
                } else {
                    result = 201;
                }

                return Integer.valueOf(result);
            case 3:
                // Inviting has no online check, unlike modes 1 and 2.
                if (MucHelper.inviteToRoom(this.screen.hostActivity, this.storageKey, this.pendingJid, this.screen.memberJids, this.screen.conference.getTitle())) {
                    result = 200;
                } else {
                    result = 201;
                }

                return Integer.valueOf(result);
            default:
                // An unknown mode returns 1, which matches none of onResult's checks, so no dialog
                // is shown.
                return Integer.valueOf(1);
        }
    }

    protected void onResult(Integer result) {
        if (!this.screen.isFinishing() ) {
            this.dialog.dismissDialog();
            if (this.screen.conference != null) {
                try {
                    // hasPendingEdit is recomputed as whether the current user is the owner stored
                    // in the description; if this throws, the error is logged and the previous
                    // value stays.
                    this.screen.hasPendingEdit = ChatService.getCurrentJid().equals(this.screen.conference.getDescription());
                } catch (Exception e) {
                    AppLogger.logError("MUCInfoScreen", "LoadMemberAysncTask:e:" + e);
                }
            }

            if (result == 201) {
                Validator.showInfoDialog(this.screen.hostActivity, R.string.has_connection_message);
            } else if (result == 9066 || result == 4037) {
                Validator.showInfoDialog(this.screen.hostActivity, R.string.add_member_limit);
            } else if (result == 9004) {
                String displayName = null;
                // For a not-authorized result, the display name is looked up in jz_contacts by the
                // screen's pendingName, and the generic title is used when there is no row or the
                // name is empty.
                ArrayList records = DbFacade.getRowsByJid(this.screen.getApplicationContext(), "jz_contacts", this.screen.pendingName);
                if (records.size() > 0) {
                    displayName = (String)((HashMap)records.get(0)).get("DISPLAY_NAME");
                }

                String message;
                if (displayName != null && displayName.length() > 0) {
                    message = displayName + this.screen.getResources().getString(R.string.add_member_notAuthorized);
                } else {
                    message = this.screen.getResources().getString(R.string.add_member_notAuthorized_title);
                }

                Validator.showInfoDialog(this.screen.hostActivity, message, false);
            }

            // Only a successful leave returns to MainActivity.
            if (this.mode == 1 && result == 200) {
                Intent intent = new Intent(this.screen, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.screen.startActivity(intent);
            }

            // The conference view is refreshed after every result, including after MainActivity
            // has been started on a successful leave.
            this.screen.setupConferenceView();
        }

    }

    public void setPendingJid(String pendingJid) {
        this.pendingJid = pendingJid;
    }

    /**
     * Called for publishProgress(0); the dialog was already shown by prepare, so this shows it
     * again.
     */
    protected void showProgress(Integer... progress) {
        this.dialog.showDialog();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute must be given an actual Integer array such as new Integer[]{2}, because the
        // array itself is cast here, not its elements.
        return this.runAction((Integer[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onResult((Integer)result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        this.showProgress((Integer[])progress);
    }
}
