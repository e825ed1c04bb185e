/*
 * Parses the JSON payload of each bind status callback and turns it into calls on the conversation
 * activity: starting a media send, reporting a failed send, moving a row's progress bar, evicting
 * cached images or starting self-destruct. Keys missing from the payload get fallback values:
 * empty strings, -1 for STATUS, MC and CC, and false for ENC. screen_status decides which groups
 * return early and whether isSendRequest is set before falling into shared handling. Any exception
 * during routing is logged and ends the callback, including one raised by indexing a null
 * getMsgIds result.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.bind.StatusListener;
import com.rensario.encchat.chat.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes bind status callbacks, only for the screen's listener tag (blockTag): first by screen_status group, then by
 * which menu or message id contactId matches, then by the STATUS code in the JSON data.
 */
class BindListener implements StatusListener {

    private final ConversationActivity_v3 activity;

    BindListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(String jid, int contactId, int screen_status, String data) {
        // Set to true only for screen_status 403, 453, 503, 553, 601 and 653, and passed to
        // sendMediaAction as its send-request flag.
        boolean isSendRequest = false;
        AppLogger.logInfo("ConversationActivity_v3", "BindListener response data: " + data);
        // Null or empty data ends the callback before parsing; malformed JSON prints the stack
        // trace and also ends it.
        if (data == null || data.isEmpty())
            return;
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        // MSGID names the row for downloads and most msgId-keyed progress updates; REFID is used
        // for send actions and refId-keyed progress.
        String msgId = json.optString("MSGID", "");

        String refId = json.optString("REFID", "");
        String timer = json.optString("TIMER", "");
        String key = json.optString("AESENCRYPTED", "");
        String fileId = json.optString("FILEID", "");
        // A missing STATUS reads as -1, which matches no case label below, so such a payload
        // changes nothing.
        int code = json.optInt("STATUS", -1);
        int progressTotal = json.optInt("MC", -1);
        int progressDone = json.optInt("CC", -1);
        // ENC is used only as the last argument to sendMediaAction.
        boolean enc = json.optBoolean("ENC");

        try {
            // Callbacks whose jid differs from the static blockTag are ignored entirely.
            if (jid.equals(ConversationActivity_v3.blockTag)) {
                switch (screen_status) {
                    // 401, 402 and 451, like 403 and 453, leave the switch with break and go on to
                    // the contactId checks after it; every other status returns inside the switch,
                    // so that later section sees only these five values.
                    case 401:
                    case 402:
                    case 451:
                        break;
                    case 403:
                    case 453:
                        isSendRequest = true;
                        break;
                    // 503 and 553 set the send-request flag and then share the 500-group handling.
                    // For example, 503 with STATUS 8 on the image id calls sendMediaAction with
                    // isSendRequest true, while 500 makes the same call with false.
                    case 503:
                    case 553:
                        isSendRequest = true;
                        // fall through
                    case 500:
                    case 501:
                    case 502:
                    case 551:
                        // Once contactId equals the image id, every code returns inside this
                        // block, so the file-id checks below only run for other ids.
                        if (contactId == activity.getImageMessageId()) {
                            switch (code) {
                                case 8:
                                    activity.sendMediaAction(ChatMessage.VIDEO_C_CODE, refId, isSendRequest, fileId, key, timer, progressTotal, enc);
                                    return;
                                case 20:
                                case 21:
                                    // Codes 20 and 21 both report a failed send as
                                    // VIDEO_C_FILE_CODE, passing refId, msgId and the AESENCRYPTED
                                    // key.
                                    ConversationActivity_v3.onMediaSendFailedStatic(activity, ChatMessage.VIDEO_C_FILE_CODE, refId, msgId, key);
                                    return;
                                case 31:
                                case 32: {
                                    // For codes 31 and 32 the row is found by refId and set to 100
                                    // of 100; only a true result from updateFileProgressBar
                                    // triggers the refresh and scroll.
                                    String path = BindHelper.getMsgIds(
                                            activity.context, refId, activity.chatJid, screen_status, timer)[0];
                                    AppLogger.logInfo("ConversationActivity_v3", "BindListener:STATUS_UPLOAD_PROGRESS:[" + progressDone + "/" + progressTotal + "]:" + path + ":" + code);
                                    if (activity.messageAdapter != null) {
                                        if (activity.messageAdapter.updateFileProgressBar(path, 100, 100, refId, code)) {
                                            activity.messageAdapter.notifyOnUiThread(activity);
                                            activity.scrollToBottom();
                                        }
                                    }
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        if (contactId == activity.getFileMessageId() && data != null) {
                            switch (code) {
                                case 11: {
                                    final String[] pathAndfileId = BindHelper.getMsgIds(
                                            activity.context, msgId, activity.chatJid, screen_status, timer);
                                    // Needs both a non-null getMsgIds result and an adapter. On a
                                    // true update it evicts the cache entry keyed chatJid,
                                    // underscore, fileId, e.g. "abc_17" for chat abc and FILEID
                                    // 17.
                                    if (pathAndfileId != null && activity.messageAdapter != null) {
                                        if (activity.messageAdapter.updateFileProgressBar(msgId, 100, 100, refId, code)) {
                                            ConversationActivity_v3.evictCachedImageStatic(activity, activity.chatJid + "_" + fileId);
                                            activity.messageAdapter.notifyOnUiThread(activity);
                                        }
                                    }
                                    return;
                                }
                                case 20:
                                    // On the file id in this group, failures are reported as
                                    // VIDEO_LIST_FILE_CODE rather than the image id's
                                    // VIDEO_C_FILE_CODE.
                                    ConversationActivity_v3.onMediaSendFailedStatic(activity, ChatMessage.VIDEO_LIST_FILE_CODE, refId, msgId, key);
                                    return;
                                case 22:
                                    // On the contact menu id, code 22 starts self-destruct; a
                                    // received photo's download uses code 50 instead.
                                    activity.messageAdapter.startSelfDestruct(msgId, activity);
                                    return;
                                case 31: {
                                    String[] pathAndfileId = BindHelper.getMsgIds(
                                            activity.context, msgId, activity.chatJid, screen_status, timer);
                                    if (pathAndfileId != null) {
                                        AppLogger.logInfo("ConversationActivity_v3", "BindListener:STATUS_UPLOAD_PROGRESS:[" + progressDone + "/" + progressTotal + "]:" + msgId);
                                        if (activity.messageAdapter != null) {
                                            // This seven-argument overload gets the real CC/MC
                                            // counts and the activity; its result is ignored and
                                            // no refresh is requested here.
                                            activity.messageAdapter.updateFileProgressBar(msgId, progressDone, progressTotal, refId, code, true, activity);
                                        }
                                    }
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        return;
                    // 601 and 653 set the send-request flag and then share the 600-group handling;
                    // in this group the file id is checked before the image id, the reverse of the
                    // 500 group.
                    case 601:
                    case 653:
                        isSendRequest = true;
                        // fall through
                    case 600:
                    case 651:
                        AppLogger.logInfo("ConversationActivity_v3", "BindListener status: " + code);
                        if (contactId == activity.getFileMessageId()) {
                            switch (code) {
                                case 10:
                                    // Code 10 on the file id starts the AUDIO_LIST_CODE action
                                    // with the payload's refId, FILEID, key, TIMER, MC and ENC
                                    // values.
                                    activity.sendMediaAction(ChatMessage.AUDIO_LIST_CODE, refId, isSendRequest, fileId, key, timer, progressTotal, enc);
                                    return;
                                case 11:
                                    // A voice note's finished download names its row (MSGID): the row
                                    // takes the stored file and the length (MC) and shows its play control.
                                    activity.messageAdapter.updateFileProgressBar(msgId, progressDone, progressTotal, refId, code);
                                    // Refreshes whatever updateFileProgressBar returned, unlike
                                    // most branches here, which check its result first.
                                    activity.messageAdapter.notifyOnUiThread(activity);
                                    return;
                                case 20:
                                    ConversationActivity_v3.onMediaSendFailedStatic(activity, ChatMessage.AUDIO_LIST_FILE_CODE, refId, msgId, key);
                                    return;
                                case 33: {
                                    // Code 33 here finds the row by refId and passes the real
                                    // progress counts; it refreshes and scrolls only when the
                                    // update returns true.
                                    String path = BindHelper.getMsgIds(
                                            activity.context, refId, activity.chatJid, screen_status, timer)[0];
                                    AppLogger.logInfo("ConversationActivity_v3", "BindListener:STATUS_UPLOAD_PROGRESS:[" + progressDone + "/" + progressTotal + "]:" + path);
                                    if (activity.messageAdapter != null) {
                                        if (activity.messageAdapter.updateFileProgressBar(path, progressDone, progressTotal, refId, code)) {
                                            activity.messageAdapter.notifyOnUiThread(activity);
                                            activity.scrollToBottom();
                                        }
                                    }
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        // Reached only when contactId is not the file id.
                        if (contactId == activity.getImageMessageId()) {
                            switch (code) {
                                case 11: {
                                    final String[] pathAndfileId = BindHelper.getMsgIds(
                                            activity.context, msgId, activity.chatJid, screen_status, timer);
                                    if (pathAndfileId != null && activity.messageAdapter != null) {
                                        // Unlike the file-id code 11 cases in the 500 group, this
                                        // passes the payload's CC/MC counts rather than 100 of
                                        // 100.
                                        if (activity.messageAdapter.updateFileProgressBar(msgId, progressDone, progressTotal, refId, code)) {
                                            activity.messageAdapter.notifyOnUiThread(activity);
                                        }
                                    }
                                    return;
                                }
                                case 20:
                                    // A failed send on the image id in this group is reported with
                                    // AUDIO_LIST_FILE_CODE, the same code the file-id branch uses.
                                    ConversationActivity_v3.onMediaSendFailedStatic(activity, ChatMessage.AUDIO_LIST_FILE_CODE, refId, msgId, key);
                                    return;
                                case 33: {
                                    String[] pathAndfileId = BindHelper.getMsgIds(
                                            activity.context, msgId, activity.chatJid, screen_status, timer);
                                    if (pathAndfileId != null) {
                                        AppLogger.logInfo("ConversationActivity_v3", "BindListener:STATUS_UPLOAD_PROGRESS:[" + progressDone + "/" + progressTotal + "]:" + msgId);
                                        if (activity.messageAdapter != null) {
                                            // Code 33 on the image id finds the row by msgId, and
                                            // only a true result from the seven-argument update
                                            // triggers a refresh.
                                            if (activity.messageAdapter.updateFileProgressBar(msgId, progressDone, progressTotal, refId, code, true, activity)) {
                                                activity.messageAdapter.notifyOnUiThread(activity);
                                                return;
                                            }
                                        }
                                    }
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        return;
                    default:
                        return;
                }

                // Handles only 401, 402, 403, 451 and 453. The audio id is checked first, then the
                // group id that BindHelper.generateGroupId derives from chatJid.
                if (contactId == activity.getAudioMessageId()) {
                    switch (code) {
                        case 10: {
                            // Code 10 starts the IMG_LIST_CODE action only if no listed message already
                            // carries this refId, so a repeated status for the same refId does not
                            // start it again.
                            boolean progressExisting_refid = false;
                            for (int i = 0; i < activity.messageAdapter.getCount(); i++) {
                                if (refId != null && refId.equals(activity.messageAdapter.getMessage(i).message.refId)) {
                                    progressExisting_refid = true;
                                    break;
                                }
                            }
                            if (!progressExisting_refid) {
                                activity.sendMediaAction(ChatMessage.IMG_LIST_CODE, refId, isSendRequest, fileId, key, timer, progressTotal, enc);
                            }
                            break;
                        }
                        case 20:
                            // In the audio and group-id branches, a failed send is reported as
                            // IMG_LIST_FILE_CODE.
                            ConversationActivity_v3.onMediaSendFailedStatic(activity, ChatMessage.IMG_LIST_FILE_CODE, refId, msgId, key);
                            break;
                        case 30: {
                            // Audio progress is looked up by refId, while the received-photo
                            // branch below looks up msgId.
                            String[] pathAndfileId = BindHelper.getMsgIds(
                                    activity.context, refId, activity.chatJid, screen_status, timer);
                            if (pathAndfileId != null) {
                                String path = pathAndfileId[0];
                                AppLogger.logInfo("ConversationActivity_v3", "BindListener:STATUS_UPLOAD_PROGRESS:[" + progressDone + "/" + progressTotal + "]:" + path);
                                if (activity.messageAdapter != null) {
                                    // Code 30 refreshes and scrolls only when
                                    // updateFileProgressBar returns true for the path that
                                    // getMsgIds resolved.
                                    if (activity.messageAdapter.updateFileProgressBar(path, progressDone, progressTotal, refId, code)) {
                                        activity.messageAdapter.notifyOnUiThread(activity);
                                        activity.scrollToBottom();
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else if (contactId == BindHelper.generateGroupId(activity.chatJid)) {
                    // the download of a received photo (ImageReceiveHelper's id for this chat)
                    switch (code) {
                        case 11: {
                            final String[] pathAndfileId = BindHelper.getMsgIds(
                                    activity.context, msgId, activity.chatJid, screen_status, timer);
                            if (pathAndfileId != null && activity.messageAdapter != null) {
                                // A finished photo download is set to 100 of 100; on success, both
                                // the refId entry and the row's mediaKey entry are evicted before
                                // the refresh.
                                if (activity.messageAdapter.updateFileProgressBar(msgId, 100, 100, refId, code)) {
                                    ConversationActivity_v3.evictCachedImageStatic(activity, refId);
                                    ConversationContentData message = activity.messageAdapter.getMessageById(msgId);
                                    // getMessageById's result is dereferenced directly, so a null
                                    // here throws into the catch below after the refId eviction
                                    // has already run.
                                    ConversationActivity_v3.evictCachedImageStatic(activity, message.mediaKey);
                                    activity.messageAdapter.notifyOnUiThread(activity);
                                }
                            }
                            break;
                        }
                        case 20:
                            ConversationActivity_v3.onMediaSendFailedStatic(activity, ChatMessage.IMG_LIST_FILE_CODE, refId, msgId, key);
                            break;
                        case 30: {
                            String[] pathAndfileId = BindHelper.getMsgIds(
                                    activity.context, msgId, activity.chatJid, screen_status, timer);
                            if (pathAndfileId != null) {
                                AppLogger.logInfo("ConversationActivity_v3", "BindListener:STATUS_UPLOAD_PROGRESS:[" + progressDone + "/" + progressTotal + "]:" + msgId + ":" + pathAndfileId[1]);
                                if (activity.messageAdapter != null) {
                                    // Download progress here only updates the row through the
                                    // seven-argument overload and logs it; this branch never calls
                                    // notifyOnUiThread.
                                    if (activity.messageAdapter.updateFileProgressBar(msgId, progressDone, progressTotal, refId, code, true, activity)) {
                                        AppLogger.logInfo("ConversationActivity_v3", "getReceiveImage:progressUpdate:" + progressDone + ":" + progressTotal);
                                    }
                                }
                            }
                            break;
                        }
                        case 50:
                            activity.messageAdapter.startSelfDestruct(msgId, activity);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (final Exception e) {
            // Only the exception message is logged, without a stack trace, and nothing is retried.
            AppLogger.logError("ConversationActivity_v3", "BindListener:e:" + e.getMessage());
        }
    }
}
