/*
 * Creates a group chat off the UI thread and reports the outcome on it. onPreExecute shows
 * progress, and doInBackground runs createGroup, which asks MucHelper to create the room and maps
 * the server code to a small result number. onPostExecute hands that number to onCreateResult,
 * which shows a dialog or opens the new conversation. roomId, selectedMembers and created are
 * written in the background and read afterwards, while the screen's errorMessage and groupJid
 * carry data between the screen and the task.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.os.AsyncTask;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.contact.ConversationListManager;

import app.chat.GroupConversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class MUCCreateTask extends AsyncTask<Integer, Integer, Integer> {
    /**
     * Held weakly so the running task does not keep a closed activity alive; each use reads it
     * again and checks it.
     */
    WeakReference<Activity> mActivityWeakReference;
    private MucHelper groupService = null;
    String roomId;
    private ArrayList<String> selectedMembers;
    private boolean created;
    final MUCCreateScreen screen;

    public MUCCreateTask(MUCCreateScreen screen, Activity activity) {
        this.screen = screen;
        this.mActivityWeakReference = new WeakReference<>(activity);
        this.created = false;
    }

    /**
     * Maps the selected contacts to their ids, keeping their order and any duplicates.
     */
    private ArrayList<String> filterContactsId(ArrayList<Contact> contacts) {
        ArrayList<String> selectedList = new ArrayList<>();
        for (Contact contact : contacts) {
            selectedList.add(contact.getContactId());
        }
        return selectedList;
    }

    /**
     * Result codes: 1 means the room is ready, 0 means the server returned 0, 2 means the group
     * limit (4036), 4037 and 4046 pass through as they are, -4 means a server message (1200), and
     * -3 means not created. -1 covers no activity, no contacts, an unparsable reply or a failed
     * final check.
     */
    protected Integer createGroup(Integer... params) {
        publishProgress(0);
        Activity activity = this.mActivityWeakReference.get();
        if (this.screen.contacts != null && activity != null) {
            this.selectedMembers = filterContactsId(this.screen.contacts);
            this.groupService = new MucHelper(activity.getApplicationContext(), this.screen.groupName, this.selectedMembers);
            String[] roomCreateHandler;
            String code;
            int iCode;
            try {
                roomCreateHandler = this.groupService.createRoom();
                // A null reply becomes an empty code, which parseInt rejects, so it ends as -1
                // just like any thrown error.
                code = roomCreateHandler != null ? roomCreateHandler[0] : "";
                iCode = Integer.parseInt(code);
            } catch (Exception e) {
                return -1;
            }
            switch (iCode) {
                case 0:
                    return 0;
                case 1000:
                    this.created = true;
                    this.roomId = roomCreateHandler[1];
                    break;
                case 1200:
                    this.screen.errorMessage = roomCreateHandler[2];
                    return -4;
                case 4036:
                    return 2;
                case 4037:
                    return 4037;
                case 4046:
                    return 4046;
                // Code 9004 still yields a room id and a message; the room counts as created only
                // if MucHelper reports at least one member.
                case 9004:
                    this.roomId = roomCreateHandler[1];
                    this.screen.errorMessage = roomCreateHandler[2];
                    this.selectedMembers = this.groupService.getMembers();
                    if (this.selectedMembers.size() > 0) {
                        this.created = true;
                    }
                    break;
                default:
                    break;
            }
            // Unknown codes fall through with created still false and end as -3.
            if (!this.created) {
                return -3;
            }
            // Even after creation, the room is set up locally only with a room id and a non-empty
            // member list; otherwise the result is -1.
            ArrayList<String> opppomembers = this.groupService.getMembers();
            if (this.roomId != null && opppomembers.size() > 0) {
                MucHelper.initCreateRoom(activity, this.roomId, null, null, this.screen.groupName);
                return 1;
            }
        }
        return -1;
    }

    /**
     * Runs on the UI thread and skips everything if the activity died meanwhile; -4 shows the
     * stored server message only when one exists.
     */
    protected void onCreateResult(Integer result) {
        Activity activity = this.mActivityWeakReference.get();
        if (Validator.isActivityAlive(activity)) {
            this.screen.hideProgress();
            switch (result.intValue()) {
                case -4:
                    if (this.screen.errorMessage != null) {
                        this.screen.showErrorDialog();
                    }
                    break;
                case -3:
                case -2:
                case -1:
                    Validator.showInfoDialog(activity, R.string.has_connection_message);
                    break;
                case 0:
                    Validator.showInfoDialog(activity, R.string.group_create_error);
                    break;
                case 1:
                    // Case 1 looks up the new conversation. When a photo was picked earlier
                    // (groupJid set), it sends the room image with a callback that moves the file
                    // after success, then closes this screen and opens the chat.
                    GroupConversation conversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(this.roomId);
                    if (this.screen.groupJid != null) {
                        MucHelper.setListener(new MUCCreateAvatarUploadCallback(this));
                        MucHelper.sendRoomImage(activity.getApplicationContext(), this.roomId, conversation.getTitle(), this.screen.groupJid, false, this.selectedMembers);
                    }
                    AppLogger.logInfo(this.screen.logTag, "combinedMessage:" + this.screen.errorMessage);
                    this.screen.finish();
                    this.screen.openConversation(this.roomId, this.screen.groupName);
                    break;
                case 2:
                    Validator.showWarningDialog(activity, R.string.createroom_exceed_limit);
                    break;
                case 4037:
                    Validator.showInfoDialog(activity, R.string.member_limit);
                    break;
                case 4046:
                    this.screen.showRemovedFriendDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        this.screen.showProgress();
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        return createGroup(integers);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        onCreateResult(integer);
    }
}
