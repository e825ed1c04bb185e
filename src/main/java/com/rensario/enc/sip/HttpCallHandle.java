/*
 * Lazily created singleton that sends call commands to one HTTP endpoint and reads the JSON
 * replies. Every request carries the device IMSI and IMEI, which are read once from the key store
 * at construction, and a token fetched for the endpoint URL. All commands except updateStatus also
 * send the activation key as a masking ID. Each method builds form parameters, sends them with
 * putSatayApi, logs the raw reply to both the app log and the SIP log, and parses it with
 * JsonResultHandler. getStatus reads a numeric DATA.STATUS; the other methods succeed only when
 * STATUS_MSG equals Success, ignoring case.
 */
package com.rensario.enc.sip;

import android.content.Context;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.ApiConstants;
import com.rensario.encchat.settings.AppSettings;

import auth.token.TokenHolder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCallHandle
{
  /**
   * Numeric codes are compared with the value getStatus parses from DATA.STATUS.
   * IncomingCallController tests against RINGING, ERROR, ENDED and DECLINED.
   */
  public static final int STATUS_ACTIVE = 1;
  public static final String STATUS_BUSY = "BUSY";
  public static final int STATUS_DECLINED = 3;
  public static final int STATUS_ENDED = 4;
  /**
   * getStatus also returns 99 when it sends no request or cannot read a DATA object.
   */
  public static final int STATUS_ERROR = 99;
  public static final int STATUS_FAILED = 5;
  /**
   * IncomingCallController passes this string to updateStatus, which sends it unchanged as CMD.
   */
  public static final String STATUS_READY = "READY";
  public static final int STATUS_RINGING = 2;
  /**
   * volatile lets the double-checked creation in getInstance hand a fully constructed object to
   * other threads.
   */
  private static volatile HttpCallHandle instance;
  private final String logTag = "HTTPCallHandle";
  private final String successMessage = "Success";
  private final Context context;
  /**
   * Both identifiers are fixed at construction, so every later request reuses the values read
   * then.
   */
  private final String imei;
  private final String imsi;

  /**
   * Private, so it runs only from getInstance, once per loaded class. It loads the RSA key set
   * only to read the device identifiers.
   */
  private HttpCallHandle(Context context)
  {
    this.context = context;
    RsaKeySet keys = new KeyManager(context).loadKeys();
    this.imei = keys.getDeviceImei(this.context);
    this.imsi = keys.getDeviceImsi(this.context);
  }

  /**
   * Double-checked locking: the first call builds the instance with its context, and later calls
   * return that object and ignore their own context. The lock is the CallManager class object, so
   * it is shared with any code that synchronizes on that class.
   */
  public static HttpCallHandle getInstance(Context context)
  {
    if (instance == null)
    {
      synchronized (CallManager.class)
      {
        if (instance == null)
          instance = new HttpCallHandle(context);
      }
    }
    return instance;
  }

  /**
   * Returns the transaction's state as an int parsed from DATA.STATUS. It returns STATUS_ERROR for
   * a null or empty ID, an error reply, no JSON, or a reply without a DATA object. For example, a
   * reply of {"DATA":{"STATUS":"2"}} gives STATUS_RINGING.
   */
  public int getStatus(String transactionId)
  {
    int status = STATUS_ERROR;
    if ((transactionId != null) && (!transactionId.isEmpty()))
    {
      String url = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      params.add(new BasicNameValuePair("IMSI", this.imsi));
      params.add(new BasicNameValuePair("IMEI", this.imei));
      // The token is looked up for the same URL the request is sent to.
      params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(url)));
      params.add(new BasicNameValuePair("CMD", "STATUS"));
      params.add(new BasicNameValuePair("TRANSACTIONID", transactionId));
      String response = new CustomHttpClient().putSatayApi(url, params);
      AppLogger.logInfo("HTTPCallHandle", "getStatusCall " + response);
      SipLogger.logSip(this.context, "HTTPCallHandle", response);
      JsonResultHandler result = new JsonResultHandler(response);
      // An error reply skips parsing and leaves the result at STATUS_ERROR.
      if (!result.hasError())
      {
        JSONObject json = result.getJson();
        AppLogger.logInfo("JSON STATUS", String.valueOf(json));
        if (json != null)
        {
          JSONObject data = null;
          try
          {
            // getJSONObject throws when DATA is absent; the exception is logged and data stays
            // null, so the result stays STATUS_ERROR.
            data = json.getJSONObject("DATA");
          }
          catch (JSONException e)
          {
            AppLogger.logException("HTTPCallHandle", e);
          }
          if (data != null)
            status = Integer.parseInt(data.optString("STATUS"));
        }
      }
    }
    return status;
  }

  /**
   * Starts a SIP-type call from this device's activation key to the recipient, under a transaction
   * ID chosen by the caller. It returns the whole parsed reply only when STATUS_MSG is Success; an
   * error reply or any other message gives null.
   */
  public JSONObject makeCall(String recipientMaskingId, String transactionId)
  {
    String url = ApiConstants.ENDPOINT_URL_DF;
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("CALLERMASKINGID", AppSettings.getActivationKey()));
    params.add(new BasicNameValuePair("IMSI", this.imsi));
    params.add(new BasicNameValuePair("IMEI", this.imei));
    params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(url)));
    params.add(new BasicNameValuePair("TYPE", "SIP"));
    params.add(new BasicNameValuePair("CMD", "CALL"));
    params.add(new BasicNameValuePair("TRANSACTIONID", transactionId));
    params.add(new BasicNameValuePair("RECIPIENTMASKINGID", recipientMaskingId));
    String response = new CustomHttpClient().putSatayApi(url, params);
    AppLogger.logInfo("DEBUG_MAKECALL", response);
    SipLogger.logSip(this.context, "HTTPCallHandle", response);
    JsonResultHandler result = new JsonResultHandler(response);
    if (!result.hasError())
    {
      JSONObject json = result.getJson();
      // optString keeps a missing STATUS_MSG from throwing, so that case just fails the comparison
      // and ends in null.
      if ((json != null) && (json.optString("STATUS_MSG").equalsIgnoreCase("Success")))
        return json;
    }
    return null;
  }

  /**
   * Reports a failed call with the given remarks and the caller and recipient masking IDs. A null
   * or empty transaction ID returns false without a request.
   */
  public boolean sendCallFail(String transactionId, String remarks, String callerMaskingId, String recipientMaskingId)
  {
    if ((transactionId != null) && (!transactionId.isEmpty()))
    {
      String url = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      params.add(new BasicNameValuePair("IMSI", this.imsi));
      params.add(new BasicNameValuePair("IMEI", this.imei));
      params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(url)));
      params.add(new BasicNameValuePair("CALLERMASKINGID", callerMaskingId));
      params.add(new BasicNameValuePair("RECIPIENTMASKINGID", recipientMaskingId));
      params.add(new BasicNameValuePair("CMD", "FAIL"));
      params.add(new BasicNameValuePair("TRANSACTIONID", transactionId));
      // Remarks go through unchanged, together with both masking IDs, so the server gets the
      // caller's description of the failure.
      params.add(new BasicNameValuePair("REMARKS", remarks));
      String response = new CustomHttpClient().putSatayApi(url, params);
      AppLogger.logInfo("HTTPCallHandle", "sendStatusCallFail" + response);
      SipLogger.logSip(this.context, "HTTPCallHandle", response);
      JsonResultHandler result = new JsonResultHandler(response);
      if (!result.hasError())
      {
        JSONObject json = result.getJson();
        if ((json != null) && ("Success".equalsIgnoreCase(json.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Ends a call; duration is the formatted duration sent as DURATION, and REMARKS is always
   * "END". A null or empty transaction ID returns false without a request.
   */
  public boolean endCall(String transactionId, String duration)
  {
    if ((transactionId != null) && (!transactionId.isEmpty()))
    {
      String url = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      params.add(new BasicNameValuePair("IMSI", this.imsi));
      params.add(new BasicNameValuePair("IMEI", this.imei));
      params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(url)));
      params.add(new BasicNameValuePair("CMD", "END"));
      params.add(new BasicNameValuePair("TRANSACTIONID", transactionId));
      params.add(new BasicNameValuePair("REMARKS", "END"));
      // duration arrives already formatted; CallEndRunnable, for example, passes
      // CallManager.formatDuration of the elapsed milliseconds.
      params.add(new BasicNameValuePair("DURATION", duration));
      String response = new CustomHttpClient().putSatayApi(url, params);
      AppLogger.logInfo("HTTPCallHandle", response);
      SipLogger.logSip(this.context, "HTTPCallHandle", response);
      JsonResultHandler result = new JsonResultHandler(response);
      if (!result.hasError())
      {
        JSONObject json = result.getJson();
        if ((json != null) && ("Success".equalsIgnoreCase(json.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Sends any CMD (for example "READY") for the given transaction. No MASKINGID is sent; only the
   * recipient and caller masking IDs.
   */
  public boolean updateStatus(String recipientMaskingId, String callerMaskingId, String transactionId, String command)
  {
    if ((transactionId != null) && (!transactionId.isEmpty()))
    {
      String url = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
      // IncomingCallController.waitForAnswer passes its own masking ID first, so the local user is
      // sent as RECIPIENTMASKINGID and the contact's internal ID as CALLERMASKINGID.
      params.add(new BasicNameValuePair("RECIPIENTMASKINGID", recipientMaskingId));
      params.add(new BasicNameValuePair("IMSI", this.imsi));
      params.add(new BasicNameValuePair("IMEI", this.imei));
      params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(url)));
      params.add(new BasicNameValuePair("CALLERMASKINGID", callerMaskingId));
      params.add(new BasicNameValuePair("CMD", command));
      params.add(new BasicNameValuePair("TRANSACTIONID", transactionId));
      String response = new CustomHttpClient().putSatayApi(url, params);
      AppLogger.logInfo("HTTPCallHandle", "updateStatus" + response);
      SipLogger.logSip(this.context, "HTTPCallHandle", response);
      JsonResultHandler result = new JsonResultHandler(response);
      if (!result.hasError())
      {
        JSONObject json = result.getJson();
        if ((json != null) && ("Success".equalsIgnoreCase(json.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Reports an unanswered call with CMD TIMEOUT and the given remarks. It returns true only on a
   * Success reply, and returns false without a request for a null or empty transaction ID.
   */
  public boolean notifyMissedCall(String transactionId, String remarks)
  {
    if ((transactionId != null) && (!transactionId.isEmpty()))
    {
      String url = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      params.add(new BasicNameValuePair("IMSI", this.imsi));
      params.add(new BasicNameValuePair("IMEI", this.imei));
      params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(url)));
      params.add(new BasicNameValuePair("CMD", "TIMEOUT"));
      params.add(new BasicNameValuePair("TRANSACTIONID", transactionId));
      params.add(new BasicNameValuePair("REMARKS", remarks));
      String response = new CustomHttpClient().putSatayApi(url, params);
      AppLogger.logInfo("HTTPCallHandle", "notifyMissCall " + response);
      SipLogger.logSip(this.context, "HTTPCallHandle", response);
      JsonResultHandler result = new JsonResultHandler(response);
      if (!result.hasError())
      {
        JSONObject json = result.getJson();
        if ((json != null) && ("Success".equalsIgnoreCase(json.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }
}
