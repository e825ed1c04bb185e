/*
 * Drives one outgoing call. It registers with SipManager for SIP and call-control events, asks the
 * call server to set up the call through CallStatusFetcher, and polls the server-reported status
 * on that thread. It then logs in to SIP and dials once both the poll result and the SIP start
 * event have arrived, in either order. The flags cancelled and started, plus the inherited ended,
 * onHold and duration, coordinate the polling thread with the event callbacks and guard each
 * call-record send through CallManager. Events are relayed to the inherited listener when one is
 * set.
 */
package com.rensario.enc.sip;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.enc.SipEventListener;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.utils.GlobalNotifyActivity;
import com.drasarex.sdk.log.Logger;
import enc.dallas.krypto.activation.AccountStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingCallController extends BaseCall implements SipEventListener {
    private static final String TAG = "OutGoingCall";
    /**
     * Keys read from the DATA object of the make-call response. DELAY and FIRSTDELAY arrive as
     * strings of milliseconds, and FREQUENCY as a string poll count.
     */
    private final String DELAY_KEY = "DELAY";
    private final String FREQUENCY_KEY = "FREQUENCY";
    private final String FIRST_DELAY_KEY = "FIRSTDELAY";
    /**
     * Also read by CallDurationReporter to format the reported duration.
     */
    CallManager serviceHelper;
    /**
     * Masking id from the stored account status, sent by BusyStatusTask with the busy report.
     */
    String accountId;
    Context context;
    /**
     * Set by onCallAccepted; the polling loop checks it on each pass and stops early.
     */
    private boolean cancelled;
    /**
     * Records that markCallStarted has run once; the dial happens only on a later call.
     */
    private boolean started;
    private final AccountStatus activationManager;
    private AppPreferences appSettings;
    private SipManager sipManager;

    public OutgoingCallController(Context context, String displayName, String jid) {
        super(displayName, jid);
        cancelled = false;
        started = false;
        this.context = context;
        appSettings = AppPreferences.initInstance(context);
        sipManager = SipManager.getInstance(context);
        // Registers for both SIP events and call-control events; onCallAccepted removes the SIP
        // listener again.
        sipManager.addListener(this);
        sipManager.setCallEventListener(this);
        activationManager = AccountStatus.loadFromPreferences(context);
        accountId = activationManager.getMaskingId();
        serviceHelper = CallManager.getInstance(context);
        // Runs last because it needs serviceHelper, which is assigned on the line above.
        reportBusyIfNeeded();
    }

    /**
     * Acts on the final polled status. Code 1, with the foreground service running, logs in to SIP
     * with a name built from the country code and marks the call started; 2 is handled as a
     * rejection and 5 as busy. Any other code, or 1 without the service, does nothing.
     */
    private void dispatchAction(int statusCode) {
        if (statusCode == 1 && serviceHelper.isServiceRunning(ForegroundService.class, context)) {
            sipManager.login("SS_" + appSettings.getCountryCode(), appSettings.getSessionPassword());
            markCallStarted();
        } else if (statusCode == 2) {
            onCallRejected();
        } else if (statusCode == 5) {
            onCallBusy();
        }
    }

    /**
     * Static bridge that lets CallStatusFetcher, a separate class, reach the private poll method.
     */
    static void pollCallStatusFor(OutgoingCallController controller, JSONObject response, String callId) {
        controller.pollCallStatus(response, callId);
    }

    /**
     * Runs the server request and polling on a new thread, so dialAgain returns at once.
     */
    private void startCallStatusFetcher(String phoneNumber, String callId) {
        new CallStatusFetcher(this, phoneNumber, callId).start();
    }

    // Polls the call status until it settles or the allowed number of attempts runs out.
    private void pollCallStatus(JSONObject response, String callId) {
        JSONObject dataObj = null;
        try {
            dataObj = response.getJSONObject("DATA");
        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }
        // Values must be decimal strings; a missing key yields an empty string, which makes
        // parseLong and parseInt throw NumberFormatException.
        Long pollDelay = Long.parseLong(dataObj.optString(DELAY_KEY));
        int pollTimes = Integer.parseInt(dataObj.optString(FREQUENCY_KEY));
        // Starts at 2, so with a FREQUENCY of 0 no status is fetched and the call goes to
        // dispatchAction as a rejection.
        int currentStatus = 2;
        try {
            // Waits FIRSTDELAY ms before the first query; an interrupt only cuts the wait short,
            // and polling continues.
            Thread.sleep(Long.parseLong(dataObj.optString(FIRST_DELAY_KEY)));
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        // For example, FREQUENCY 3 and DELAY 2000 give at most three queries, each followed by a
        // 2000 ms sleep, after which the last status received is dispatched.
        while (pollTimes != 0) {
            currentStatus = HttpCallHandle.getInstance(context).getStatus(callId);
            // Codes 1, 5 and 99 end polling at once, as does cancellation by onCallAccepted; 99
            // then reaches dispatchAction, which ignores it.
            if (currentStatus == 1 || currentStatus == 99 || cancelled || currentStatus == 5) {
                break;
            }
            pollTimes -= 1;
            try {
                Thread.sleep(pollDelay);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        dispatchAction(currentStatus);
    }

    private void reportBusyIfNeeded() {
        // CallManager's current listener is treated as an incoming call; if one exists, busy is
        // reported for it on a background thread.
        IncomingCallController incomingCall = (IncomingCallController) serviceHelper.getListener();
        if (incomingCall != null) {
            new Thread(new BusyStatusTask(this, incomingCall)).start();
        }
    }

    /**
     * The first call only sets started; the second and later calls dial the contact's jid if the
     * foreground service is running. This is what lets dispatchAction and onCallStarted arrive in
     * either order.
     */
    private void markCallStarted() {
        if (started && serviceHelper.isServiceRunning(ForegroundService.class, context)) {
            sipManager.makeCall(jid);
        }
        started = true;
    }

    @Override
    public void onCallStarted() {
        markCallStarted();
    }

    @Override
    public void onNetworkQuality(float quality) {
        if (listener != null) listener.onNetworkQuality(quality);
    }

    /**
     * Stores the value in the inherited duration field, which later paths treat as a start
     * timestamp. It also sets onHold, which selects the timed branch in stopCallAndRecord and
     * suppresses the record in onCallAccepted.
     */
    @Override
    public void onDurationChanged(long duration) {
        setDuration(duration);
        setOnHold(true);
        if (listener != null) listener.onCallAnswered();
    }

    @Override
    public void onStatusChanged(String status) {
        if (listener != null) listener.onStatusChanged(status);
    }

    @Override
    public void onCallAnswered() {
        if (listener != null) listener.onCallEnded();
    }

    /**
     * Notifies the listener of a failure, then writes the call record if none has been sent yet.
     */
    @Override
    public void onCallEnded() {
        if (listener != null) listener.onCallFailed();
        stopCallAndRecord();
    }

    /**
     * Tears the call down: it stops polling, reports the duration on a background thread, and
     * sends a record only if onDurationChanged never ran. It then hangs up, notifies the listener
     * and unregisters from SipManager's SIP events.
     */
    @Override
    public void onCallAccepted() {
        cancelled = true;
        // The values are copied here and handed to the reporter, which uses them as they stand at
        // this point.
        boolean held = onHold;
        long dur = duration;
        new Thread(new CallDurationReporter(this, held, dur)).start();
        if (!held && !ended) {
            ended = true;
            ChatMessage callLog = serviceHelper.createCallFromJson(jid);
            serviceHelper.sendCallRecord(callLog);
        }
        sipManager.hangUp();
        if (listener != null) listener.onCallFailed();
        sipManager.removeListener(this);
    }

    @Override
    public void onCallHeld() {
        sipManager.toggleSpeaker();
    }

    @Override
    public void onCallResumed() {
        boolean muted = isMuted();
        sipManager.setMicMuted(muted);
    }

    /**
     * Hangs up and shows the busy notification only while the foreground service runs. The call
     * record (if none was sent yet) and the listener's drop event happen regardless, and ended is
     * set last.
     */
    @Override
    public void onCallBusy() {
        if (serviceHelper.isServiceRunning(ForegroundService.class, context)) {
            sipManager.hangUp();
            String notice = contact.getName() + " " + context.getString(R.string.busy_call);
            GlobalNotifyActivity.showNotification(100, notice, 0L);
        }
        if (!ended) {
            ChatMessage callLog = serviceHelper.createCallFromPayload(jid);
            serviceHelper.sendCallRecord(callLog);
        }
        if (listener != null) listener.onCallDropped();
        ended = true;
    }

    @Override
    public void stopCallAndRecord() {
        if (!ended) {
            ChatMessage callLog;
            // When onHold is set, duration holds a start time. For example, a duration of
            // 1,000,000 with a current time of 1,090,000 yields 90,000 ms, which is formatted into
            // the record and logged.
            if (onHold) {
                long dur = System.currentTimeMillis() - duration;
                String durStr = String.valueOf(dur);
                callLog = serviceHelper.createCall(jid, serviceHelper.formatDuration(dur));
                Logger.getInstance().logError(TAG, "SIP_CALL", "Call end:duration:" + durStr, "MASKINGID", AppSettings.getActivationKey());
            } else {
                callLog = serviceHelper.createCallFromPayload(jid);
            }
            serviceHelper.sendCallRecord(callLog);
            ended = true;
        }
    }

    /**
     * Reports a missed call to the server with the code "2", then runs the normal end handling
     * before hanging up the SIP session.
     */
    public void onCallRejected() {
        HttpCallHandle.getInstance(context).notifyMissedCall(displayName, String.valueOf(2));
        onCallEnded();
        sipManager.hangUp();
    }

    /**
     * Re-runs the server call setup, with the contact's internal id as the number and displayName
     * as the call identifier that polling queries.
     */
    public void dialAgain() {
        String phone = contact.getInternalId();
        startCallStatusFetcher(phone, displayName);
    }
}
