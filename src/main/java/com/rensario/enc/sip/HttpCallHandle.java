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

/**
 * Singleton for the call-signalling HTTP commands. Each request carries IMSI, IMEI, an endpoint
 * token, a CMD and a TRANSACTIONID. A reply counts as success only when STATUS_MSG equals
 * "Success", ignoring case.
 */
public class HttpCallHandle
{
  /**
   * Integer codes are what getStatus returns. READY and BUSY are strings, not codes: READY is
   * passed as the CMD to updateStatus.
   */
  public static final int STATUS_ACTIVE = 1;
  public static final String STATUS_BUSY = "BUSY";
  public static final int STATUS_DECLINED = 3;
  public static final int STATUS_ENDED = 4;
  public static final int STATUS_ERROR = 99;
  public static final int STATUS_FAILED = 5;
  public static final String STATUS_READY = "READY";
  public static final int STATUS_RINGING = 2;
  private static volatile HttpCallHandle instance;
  private final String logTag = "HTTPCallHandle";
  private final String successMessage = "Success";
  private final Context context;
  private final String imei;
  private final String imsi;

  /**
   * Device identifiers are read once here and reused for every request from this singleton.
   */
  private HttpCallHandle(Context paramContext)
  {
    this.context = paramContext;
    RsaKeySet localRsaKeySet = new KeyManager(paramContext).loadKeys();
    this.imei = localRsaKeySet.getDeviceImei(this.context);
    this.imsi = localRsaKeySet.getDeviceImsi(this.context);
  }

  /**
   * Lazy double-checked creation; the volatile field lets other threads see the finished object.
   * The first caller's context is the one kept.
   */
  public static HttpCallHandle getInstance(Context paramContext)
  {
    if (instance == null)
    {
      synchronized (CallManager.class)
      {
        if (instance == null)
          instance = new HttpCallHandle(paramContext);
      }
    }
    return instance;
  }

  /**
   * Queries one transaction's status. Returns STATUS_ERROR (99) for a null or empty ID, an error
   * reply or a reply without a DATA object. Otherwise it returns DATA.STATUS as an integer.
   */
  public int getStatus(String paramString)
  {
    int i = 99;
    if ((paramString != null) && (!paramString.isEmpty()))
    {
      String str1 = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
      localArrayList.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      localArrayList.add(new BasicNameValuePair("IMSI", this.imsi));
      localArrayList.add(new BasicNameValuePair("IMEI", this.imei));
      localArrayList.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(str1)));
      localArrayList.add(new BasicNameValuePair("CMD", "STATUS"));
      localArrayList.add(new BasicNameValuePair("TRANSACTIONID", paramString));
      // In this package it is called from worker threads, in CallWaitRunnable and CallEndRunnable.
      String str2 = new CustomHttpClient().putSatayApi(str1, localArrayList);
      AppLogger.logInfo("HTTPCallHandle", "getStatusCall " + str2);
      SipLogger.logSip(this.context, "HTTPCallHandle", str2);
      JsonResultHandler localJsonResultHandler = new JsonResultHandler(str2);
      if (!localJsonResultHandler.hasError())
      {
        JSONObject localJSONObject1 = localJsonResultHandler.getJson();
        AppLogger.logInfo("JSON STATUS", String.valueOf(localJSONObject1));
        if (localJSONObject1 != null)
        {
          JSONObject localJSONObject2 = null;
          try
          {
            localJSONObject2 = localJSONObject1.getJSONObject("DATA");
          }
          catch (JSONException localJSONException)
          {
            AppLogger.logException("HTTPCallHandle", localJSONException);
          }
          if (localJSONObject2 != null)
            i = Integer.parseInt(localJSONObject2.optString("STATUS"));
        }
      }
    }
    return i;
  }

  /**
   * Starts a SIP call to the recipient masking ID under the given transaction ID. Returns the
   * whole reply on success, or null on an error reply or any other STATUS_MSG.
   */
  public JSONObject makeCall(String paramString1, String paramString2)
  {
    String str1 = ApiConstants.ENDPOINT_URL_DF;
    ArrayList<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
    // The caller is sent as CALLERMASKINGID here, where the other commands send MASKINGID.
    localArrayList.add(new BasicNameValuePair("CALLERMASKINGID", AppSettings.getActivationKey()));
    localArrayList.add(new BasicNameValuePair("IMSI", this.imsi));
    localArrayList.add(new BasicNameValuePair("IMEI", this.imei));
    localArrayList.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(str1)));
    localArrayList.add(new BasicNameValuePair("TYPE", "SIP"));
    localArrayList.add(new BasicNameValuePair("CMD", "CALL"));
    localArrayList.add(new BasicNameValuePair("TRANSACTIONID", paramString2));
    localArrayList.add(new BasicNameValuePair("RECIPIENTMASKINGID", paramString1));
    String str2 = new CustomHttpClient().putSatayApi(str1, localArrayList);
    AppLogger.logInfo("DEBUG_MAKECALL", str2);
    SipLogger.logSip(this.context, "HTTPCallHandle", str2);
    JsonResultHandler localJsonResultHandler = new JsonResultHandler(str2);
    if (!localJsonResultHandler.hasError())
    {
      JSONObject localJSONObject = localJsonResultHandler.getJson();
      if ((localJSONObject != null) && (localJSONObject.optString("STATUS_MSG").equalsIgnoreCase("Success")))
        return localJSONObject;
    }
    return null;
  }

  /**
   * Reports a failed call. paramString1 is the transaction ID, paramString2 the remark, and
   * paramString3 and paramString4 the caller and recipient masking IDs. A null or empty ID returns
   * false without a request.
   */
  public boolean sendCallFail(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if ((paramString1 != null) && (!paramString1.isEmpty()))
    {
      String str1 = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
      localArrayList.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      localArrayList.add(new BasicNameValuePair("IMSI", this.imsi));
      localArrayList.add(new BasicNameValuePair("IMEI", this.imei));
      localArrayList.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(str1)));
      localArrayList.add(new BasicNameValuePair("CALLERMASKINGID", paramString3));
      localArrayList.add(new BasicNameValuePair("RECIPIENTMASKINGID", paramString4));
      localArrayList.add(new BasicNameValuePair("CMD", "FAIL"));
      localArrayList.add(new BasicNameValuePair("TRANSACTIONID", paramString1));
      localArrayList.add(new BasicNameValuePair("REMARKS", paramString2));
      String str2 = new CustomHttpClient().putSatayApi(str1, localArrayList);
      AppLogger.logInfo("HTTPCallHandle", "sendStatusCallFail" + str2);
      SipLogger.logSip(this.context, "HTTPCallHandle", str2);
      JsonResultHandler localJsonResultHandler = new JsonResultHandler(str2);
      if (!localJsonResultHandler.hasError())
      {
        JSONObject localJSONObject = localJsonResultHandler.getJson();
        if ((localJSONObject != null) && ("Success".equalsIgnoreCase(localJSONObject.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Ends a call; paramString2 is the formatted duration sent as DURATION, and REMARKS is always
   * "END". A null or empty transaction ID returns false without a request.
   */
  public boolean endCall(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (!paramString1.isEmpty()))
    {
      String str1 = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
      localArrayList.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      localArrayList.add(new BasicNameValuePair("IMSI", this.imsi));
      localArrayList.add(new BasicNameValuePair("IMEI", this.imei));
      localArrayList.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(str1)));
      localArrayList.add(new BasicNameValuePair("CMD", "END"));
      localArrayList.add(new BasicNameValuePair("TRANSACTIONID", paramString1));
      localArrayList.add(new BasicNameValuePair("REMARKS", "END"));
      localArrayList.add(new BasicNameValuePair("DURATION", paramString2));
      String str2 = new CustomHttpClient().putSatayApi(str1, localArrayList);
      AppLogger.logInfo("HTTPCallHandle", str2);
      SipLogger.logSip(this.context, "HTTPCallHandle", str2);
      JsonResultHandler localJsonResultHandler = new JsonResultHandler(str2);
      if (!localJsonResultHandler.hasError())
      {
        JSONObject localJSONObject = localJsonResultHandler.getJson();
        if ((localJSONObject != null) && ("Success".equalsIgnoreCase(localJSONObject.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Sends any CMD (for example "READY") for the transaction given as the third argument. No
   * MASKINGID is sent; paramString1 is the recipient and paramString2 the caller masking ID.
   */
  public boolean updateStatus(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if ((paramString3 != null) && (!paramString3.isEmpty()))
    {
      String str1 = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
      localArrayList.add(new BasicNameValuePair("RECIPIENTMASKINGID", paramString1));
      localArrayList.add(new BasicNameValuePair("IMSI", this.imsi));
      localArrayList.add(new BasicNameValuePair("IMEI", this.imei));
      localArrayList.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(str1)));
      localArrayList.add(new BasicNameValuePair("CALLERMASKINGID", paramString2));
      localArrayList.add(new BasicNameValuePair("CMD", paramString4));
      localArrayList.add(new BasicNameValuePair("TRANSACTIONID", paramString3));
      String str2 = new CustomHttpClient().putSatayApi(str1, localArrayList);
      AppLogger.logInfo("HTTPCallHandle", "updateStatus" + str2);
      SipLogger.logSip(this.context, "HTTPCallHandle", str2);
      JsonResultHandler localJsonResultHandler = new JsonResultHandler(str2);
      if (!localJsonResultHandler.hasError())
      {
        JSONObject localJSONObject = localJsonResultHandler.getJson();
        if ((localJSONObject != null) && ("Success".equalsIgnoreCase(localJSONObject.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Reports the call as timed out (CMD TIMEOUT) with the given remark. It follows the same
   * empty-ID and success rules as endCall.
   */
  public boolean notifyMissedCall(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (!paramString1.isEmpty()))
    {
      String str1 = ApiConstants.ENDPOINT_URL_DF;
      ArrayList<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
      localArrayList.add(new BasicNameValuePair("MASKINGID", AppSettings.getActivationKey()));
      localArrayList.add(new BasicNameValuePair("IMSI", this.imsi));
      localArrayList.add(new BasicNameValuePair("IMEI", this.imei));
      localArrayList.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(str1)));
      localArrayList.add(new BasicNameValuePair("CMD", "TIMEOUT"));
      localArrayList.add(new BasicNameValuePair("TRANSACTIONID", paramString1));
      localArrayList.add(new BasicNameValuePair("REMARKS", paramString2));
      String str2 = new CustomHttpClient().putSatayApi(str1, localArrayList);
      AppLogger.logInfo("HTTPCallHandle", "notifyMissCall " + str2);
      SipLogger.logSip(this.context, "HTTPCallHandle", str2);
      JsonResultHandler localJsonResultHandler = new JsonResultHandler(str2);
      if (!localJsonResultHandler.hasError())
      {
        JSONObject localJSONObject = localJsonResultHandler.getJson();
        if ((localJSONObject != null) && ("Success".equalsIgnoreCase(localJSONObject.optString("STATUS_MSG"))))
          return true;
      }
    }
    return false;
  }
}
