package com.rensario.encchat.app;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Registers the GCM registration id with the app server and records the outcome through
 * GCMRegistrar.
 */
public final class GcmRegistration {

	private static final int MAX_REGISTER_ATTEMPTS = 5;
	private static final int REGISTER_BACKOFF_MS = 2000;

	private static final Random random = new Random();

	/**
	 * Initiate registration for the device to the server
	 * 
	 * @param context
	 *            app context
	 * @param registrationId
	 *            device's registration ID
	 * @param us
	 *            user's JID
	 * @return whether the device was registered on the server
	 */
	public static boolean registerDevice(final Context context, final String registrationId, String us) {

		AppLogger.logInfo("GCM", "registering device (regId = " + registrationId + ")");

		Map<String,String> params = new HashMap<String,String>();
		params.put("regId", registrationId);

		// Once GCM returns a registration id, we need to register it in the
		// server. As the server might be down, we will retry it a couple times.
		long backoff = REGISTER_BACKOFF_MS + random.nextInt(1000);

		if (us == null || us.length() < 0) {
			us = ChatService.getCurrentJid(context);
		}
		// Attempts are numbered 1 to MAX_REGISTER_ATTEMPTS so the progress text can show, for
		// example, attempt 3 of 5.
		for (int i = 1; i <= MAX_REGISTER_ATTEMPTS; i++) {
			Validator.broadcastMessage(context,
					context.getString(R.string.server_registering, i, MAX_REGISTER_ATTEMPTS));
			// The first accepted attempt marks the device registered, broadcasts success and
			// returns. Later attempts are not made.
			if (isRegistrationValid(context, registrationId)) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			    String message = context.getString(R.string.server_registered);
			    Validator.broadcastMessage(context, message);
				return true;
			}

			if (i == MAX_REGISTER_ATTEMPTS) {
				break;
			}
			try {
				Thread.sleep(backoff);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			backoff *= 2;
		}

		// Reached only after all attempts fail. The registered flag is left as it was.
		String message = context.getString(R.string.server_register_error, MAX_REGISTER_ATTEMPTS);

		Validator.broadcastMessage(context, message);

		return false;
	}


	/**
	 * Issue a POST request to the server.
	 * 
	 * @param endpoint
	 *            POST endpoint
	 * @param params
	 *            request parameters.
	 * 
	 * @throws IOException
	 *             propagated from POST.
	 */
	private static boolean postToServer(String endpoint, Map<String,String> params) throws IOException {
		// Builds a form body from params as key=value pairs joined by '&'. For example,
		// {regId=abc} gives "regId=abc". The order follows the map's iteration order.
		AppLogger.logInfo("ServerUtilities", "post:endpoint:" + endpoint);
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// A bad endpoint surfaces as an unchecked IllegalArgumentException, not as
			// IOException.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String,String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		AppLogger.logInfo("GCM", "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();

		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The fixed length must equal the bytes actually written, so it is taken from the same
			// array.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			// handle the response
			int status = conn.getResponseCode();

			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			// The body is read only on 200. Otherwise the handler below receives an empty string.
			if (status == 200) {
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				AppLogger.logDebug("GCM", "inputLine :" + response.toString());
				in.close();
			}

			JsonResultHandler jsonHandle = new JsonResultHandler(response.toString());
			boolean isTokenError = jsonHandle.isRetryable();

			// Checked before the status code, so a retryable result returns false even on a
			// non-200 reply.
			if (isTokenError) {
				AppLogger.logDebug("GCM", "isTokenError :" + response.toString());
				return false;
			}

			// If response is not success
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// Runs on every exit path, including the early return and thrown exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return true;
	}

	/**
	 * Mark the device as not registered on the server
	 * 
	 * @param context
	 *            App's context
	 * @param registrationId
	 *            registration ID from GCM
	 */
	static void clearServerRegistration(Context context, String registrationId) {
		// Resets only the local flag; no request goes to the server.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
	
	/**
	 * Send the registration ID to the server and check the response
	 * 
	 * @param context
	 *            App's context
	 * @param registrationId
	 *            registration ID from GCM
	 */
	private static boolean isRegistrationValid(Context context, String registrationId) {
			// A null reply or an error result counts as one failed attempt, so the caller tries
			// again.
			String jsonString = ServerApi.requestPushRegistration(context, registrationId);
			if (jsonString == null) {
				return false;
			}
			JsonResultHandler jsonHandle = new JsonResultHandler(jsonString);
			if(jsonHandle.hasError()) {
				return false;
			}
			return true;
	}

}
