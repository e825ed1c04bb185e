/*
 * Tracks one incoming SIP call. The constructor registers it with the SipManager singleton as
 * listener, call-event listener and incoming-call controller. When the call starts, a background
 * thread polls the server status and then either sends READY or drops the session. Later SIP
 * callbacks store the start time, notify the UI listener and hang up. On end, the call is recorded
 * through CallManager. Fields inherited from BaseCall (duration, onHold, ended, contact, listener)
 * carry state between these callbacks, and ended keeps a call from being recorded twice.
 */
package com.rensario.enc.sip;

import android.content.Context;

import com.drasarex.sdk.log.Logger;
import com.rensario.enc.SipEventListener;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;

public class IncomingCallController extends BaseCall
  implements SipEventListener
{
  private static final String TAG = "IncomingCall";
  private final AccountStatus activation;
  /**
   * CallManager singleton that formats durations, builds call messages and sends results;
   * CallEndRunnable reads it directly, so it is package-visible.
   */
  CallManager callLogger;
  /**
   * Package-visible so CallEndRunnable can pass it to HttpCallHandle.getInstance.
   */
  Context context;
  private int callType;
  /**
   * Changed only through setAnswered and read only through isAnswered; no callback here touches
   * it.
   */
  private boolean answered = false;
  private boolean screenOn = false;
  private boolean answeredFromDialog = false;
  /**
   * The local masking ID from the saved activation; waitForAnswer sends it as the recipient.
   */
  private String phoneNumber;
  /**
   * Set by onCallBusy; it selects the second branch of stopCallAndRecord when onHold is not set.
   */
  private boolean rejected = false;
  private AppPreferences settings;
  private SipManager sipClient;

  /**
   * The display name doubles as the server transaction ID: waitForAnswer and CallEndRunnable pass
   * it to HttpCallHandle.
   */
  public IncomingCallController(Context context, String jid, String displayName)
  {
    super(jid, displayName);
    this.context = context;
    this.sipClient = SipManager.getInstance(context);
    this.sipClient.addListener(this);
    this.settings = AppPreferences.initInstance(context);
    this.sipClient.setCallEventListener(this);
    this.sipClient.addIncomingCallController(this);
    this.activation = AccountStatus.loadFromPreferences(context);
    this.phoneNumber = this.activation.getMaskingId();
    this.callLogger = CallManager.getInstance(context);
  }

  // Polls the call status once a second (at most 20 times) until the server reports a final state.
  final void waitForAnswer()
  {
    // Worst case is about 20 s: 20 polls, each followed by a 1 s sleep, for example when the
    // server keeps answering 1 (active).
    int triesLeft = 20;
    int status = HttpCallHandle.STATUS_RINGING;
    while (triesLeft != 0)
    {
      status = HttpCallHandle.getInstance(this.context).getStatus(getDisplayName());
      // Ringing, error, ended and declined stop polling; any other code, such as active, keeps
      // waiting.
      if ((status == HttpCallHandle.STATUS_RINGING) || (status == HttpCallHandle.STATUS_ERROR) || (status == HttpCallHandle.STATUS_ENDED) || (status == HttpCallHandle.STATUS_DECLINED))
        break;
      triesLeft--;
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e)
      {
        // An interrupt is only printed; polling goes on with the next try and does not stop early.
        e.printStackTrace();
      }
    }
    // Only ringing answers READY. Every other outcome drops the session, including 20 polls with
    // no final state.
    if (status == HttpCallHandle.STATUS_RINGING)
      HttpCallHandle.getInstance(this.context).updateStatus(this.phoneNumber, this.contact.getInternalId(), getDisplayName(), HttpCallHandle.STATUS_READY);
    else
      this.sipClient.unregisterSession(this);
  }

  public boolean isScreenOn()
  {
    return this.screenOn;
  }

  public boolean isAnsweredFromDialog()
  {
    return this.answeredFromDialog;
  }

  public void onCallAnswered()
  {
  }

  /**
   * Notifies the UI listener first, then records the call and unregisters the session.
   */
  public void onCallEnded()
  {
    if (this.listener != null)
      this.listener.onCallEnded();
    stopCallAndRecord();
  }

  /**
   * Polling runs on a new thread, so this callback returns at once instead of waiting through the
   * sleeps.
   */
  public void onCallStarted()
  {
    new Thread(new CallWaitRunnable(this)).start();
  }

  /**
   * The start time goes to setDuration; elapsed time is later computed as now minus duration. For
   * example, a start of 1000 and an end at 61000 give 60000 ms.
   */
  public void onDurationChanged(long startTime)
  {
    setDuration(startTime);
    setOnHold(true);
    if (this.listener != null)
      this.listener.onCallAnswered();
  }

  /**
   * Hangs up through sipClient, then reports the end on a new thread. onHold decides whether the
   * elapsed time or zero is sent, and duration is the start time.
   */
  public void onCallAccepted()
  {
    this.sipClient.hangUp();
    new Thread(new CallEndRunnable(this, this.onHold, this.duration)).start();
  }

  public void onNetworkQuality(float quality)
  {
    if (this.listener != null)
      this.listener.onNetworkQuality(quality);
  }

  public void onReset()
  {
  }

  public void onStatusChanged(String status)
  {
  }

  /**
   * Logs in to SIP with the user name "SS_" plus the stored country code and the stored session
   * password.
   */
  public void saveSettings()
  {
    this.sipClient.login("SS_" + this.settings.getCountryCode(), this.settings.getSessionPassword());
  }

  /**
   * Marks the call rejected before declining, so a later stopCallAndRecord takes the rejected
   * branch unless onHold is set.
   */
  public void onCallBusy()
  {
    this.rejected = true;
    if (this.sipClient != null)
      this.sipClient.declineCall();
  }

  public void setAnswered(boolean answered)
  {
    this.answered = answered;
  }

  public void setCallType(int callType)
  {
    this.callType = callType;
  }

  public void setScreenOn(boolean screenOn)
  {
    this.screenOn = screenOn;
  }

  public void setAnsweredFromDialog(boolean answeredFromDialog)
  {
    this.answeredFromDialog = answeredFromDialog;
  }

  public void onCallResumed()
  {
    // Reapplies the inherited mute state to the SIP microphone.
    this.sipClient.setMicMuted(isMuted());
  }

  public void onCallHeld()
  {
    this.sipClient.toggleSpeaker();
  }

  /**
   * Records the call at most once. With onHold set it builds a timed call message and writes an
   * error-level log entry; for example, 90000 ms elapsed is formatted into the message. If only
   * rejected is set, it builds a message with createCallFromJson. Otherwise it uses
   * createCallFromId and calls showMissedCall. Each branch sends the result with its missed flag,
   * sets ended and unregisters. When the call has already ended or has no contact, it only
   * unregisters.
   */
  public void stopCallAndRecord()
  {
    if ((!this.ended) && (this.contact != null))
    {
      ChatMessage callMessage;
      boolean missed;
      if (this.onHold)
      {
        long elapsed = System.currentTimeMillis() - this.duration;
        callMessage = this.callLogger.createCall(this.jid, this.callLogger.formatDuration(elapsed));
        Logger.getInstance().logError("IncomingCall", "SIP_CALL", "Call end:duration:" + String.valueOf(elapsed), "MASKINGID", AppSettings.getActivationKey());
        missed = false;
      }
      else if (this.rejected)
      {
        callMessage = this.callLogger.createCallFromJson(this.jid);
        missed = false;
      }
      else
      {
        callMessage = this.callLogger.createCallFromId(this.jid);
        this.callLogger.showMissedCall(this.contact.getNumber(), this.jid, this.callType);
        missed = true;
      }
      this.callLogger.sendCallResult(callMessage, missed);
      this.ended = true;
      this.sipClient.unregisterSession(this);
    }
    else
    {
      this.sipClient.unregisterSession(this);
    }
  }

  public void hangUp()
  {
    // This forwards to acceptCall on the SIP client; onCallAccepted is the path that calls
    // sipClient.hangUp.
    this.sipClient.acceptCall();
  }

  public boolean isAnswered()
  {
    return this.answered;
  }
}
