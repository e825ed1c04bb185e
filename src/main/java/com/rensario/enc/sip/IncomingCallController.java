package com.rensario.enc.sip;

import android.content.Context;

import com.drasarex.sdk.log.Logger;
import com.rensario.enc.SipEventListener;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;

/**
 * Controller for an incoming SIP call. It registers itself with the SipManager singleton and logs
 * the outcome once the call finishes.
 */
public class IncomingCallController extends BaseCall
  implements SipEventListener
{
  private static final String TAG = "IncomingCall";
  private final AccountStatus activation;
  CallManager callLogger;
  Context context;
  private int callType;
  private boolean answered = false;
  private boolean muted2 = false;
  private boolean onHold2 = false;
  private String phoneNumber;
  private boolean rejected = false;
  private AppPreferences settings;
  private SipManager sipClient;

  public IncomingCallController(Context paramContext, String paramString1, String paramString2)
  {
    super(paramString1, paramString2);
    this.context = paramContext;
    this.sipClient = SipManager.getInstance(paramContext);
    // Registered through both listener setters, so events from either path reach this object.
    this.sipClient.addListener(this);
    this.settings = AppPreferences.initInstance(paramContext);
    this.sipClient.setCallEventListener(this);
    this.sipClient.addIncomingCallController(this);
    this.activation = AccountStatus.loadFromPreferences(paramContext);
    this.phoneNumber = this.activation.getMaskingId();
    this.callLogger = CallManager.getInstance(paramContext);
  }

  // Polls the call status once a second (at most 20 times) until the server reports a final state.
  final void waitForAnswer()
  {
    int i = 20;
    int j = 2;
    while (i != 0)
    {
      j = HttpCallHandle.getInstance(this.context).getStatus(getDisplayName());
      // Statuses 2, 99, 4 and 3 stop polling; any other code, such as 1, keeps waiting.
      if ((j == 2) || (j == 99) || (j == 4) || (j == 3))
        break;
      i--;
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
    }
    // Only status 2 answers READY. Every other outcome drops the session, including 20 polls with
    // no final state.
    if (j == 2)
      HttpCallHandle.getInstance(this.context).updateStatus(this.phoneNumber, this.contact.getInternalId(), getDisplayName(), "READY");
    else
      this.sipClient.unregisterSession(this);
  }

  public boolean isMuted2()
  {
    return this.muted2;
  }

  public boolean isOnHold2()
  {
    return this.onHold2;
  }

  public void onCallAnswered()
  {
  }

  public void onCallEnded()
  {
    if (this.listener != null)
      this.listener.onCallEnded();
    stopCallAndRecord();
  }

  /**
   * Polling blocks for up to about 20 seconds, so it runs on its own thread.
   */
  public void onCallStarted()
  {
    new Thread(new CallWaitRunnable(this)).start();
  }

  /**
   * finishCall and CallEndRunnable compute elapsed time as now minus duration, so this value
   * serves as a start time in milliseconds. onHold, set here, is how they know the call connected.
   */
  public void onDurationChanged(long paramLong)
  {
    setDuration(paramLong);
    setOnHold(true);
    if (this.listener != null)
      this.listener.onCallAnswered();
  }

  public void onCallAccepted()
  {
    this.sipClient.hangUp();
    // onHold and duration are captured now; the END request runs on its own thread.
    new Thread(new CallEndRunnable(this, this.onHold, this.duration)).start();
  }

  public void onNetworkQuality(float paramFloat)
  {
    if (this.listener != null)
      this.listener.onNetworkQuality(paramFloat);
  }

  public void onReset()
  {
  }

  public void onStatusChanged(String paramString)
  {
  }

  public void saveSettings()
  {
    // The user name is "SS_" plus the stored country code, e.g. "60" gives "SS_60".
    this.sipClient.login("SS_" + this.settings.getCountryCode(), this.settings.getSessionPassword());
  }

  public void onCallBusy()
  {
    this.rejected = true;
    if (this.sipClient != null)
      this.sipClient.declineCall();
  }

  public void setAnswered(boolean paramBoolean)
  {
    this.answered = paramBoolean;
  }

  public void setCallType(int paramInt)
  {
    this.callType = paramInt;
  }

  public void setMuted2(boolean paramBoolean)
  {
    this.muted2 = paramBoolean;
  }

  public void setOnHold2(boolean paramBoolean)
  {
    this.onHold2 = paramBoolean;
  }

  public void onCallResumed()
  {
    this.sipClient.setMicMuted(isMuted());
  }

  public void onCallHeld()
  {
    this.sipClient.toggleSpeaker();
  }

  /**
   * Logs the result once, and only while a caller is set. A connected call logs its length, a
   * rejected one uses createCallFromJson, and anything else is shown and reported as missed. The
   * session is unregistered in every branch.
   */
  public void stopCallAndRecord()
  {
    if ((!this.ended) && (this.contact != null))
    {
      ChatMessage localChatMessage;
      boolean bool;
      if (this.onHold)
      {
        long l = System.currentTimeMillis() - this.duration;
        localChatMessage = this.callLogger.createCall(this.jid, this.callLogger.formatDuration(l));
        Logger.getInstance().logError("IncomingCall", "SIP_CALL", "Call end:duration:" + String.valueOf(l), "MASKINGID", AppSettings.getActivationKey());
        bool = false;
      }
      else if (this.rejected)
      {
        localChatMessage = this.callLogger.createCallFromJson(this.jid);
        bool = false;
      }
      else
      {
        localChatMessage = this.callLogger.createCallFromId(this.jid);
        this.callLogger.showMissedCall(this.contact.getNumber(), this.jid, this.callType);
        bool = true;
      }
      this.callLogger.sendCallResult(localChatMessage, bool);
      this.ended = true;
      this.sipClient.unregisterSession(this);
    }
    else
    {
      this.sipClient.unregisterSession(this);
    }
  }

  /**
   * Accepts the incoming call through the SIP client.
   */
  public void hangUp()
  {
    this.sipClient.acceptCall();
  }

  public boolean isAnswered()
  {
    return this.answered;
  }
}
