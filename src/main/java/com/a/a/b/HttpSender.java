/*
 * Posts log JSON to a server and judges the reply. isPushSuccess calls sendPost, reads the whole
 * response body, parses it as a JSON object, and lets its status_code decide success. postJson
 * posts through OkHttp instead and returns the raw body string.
 */
package com.a.a.b;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.a.a.a.Default;
import com.drasarex.sdk.log.Logger;

public class HttpSender {
	/**
	 * Name of the integer field the server reply must carry for a push to count.
	 */
	private final String KEY_STATUS_CODE = "status_code";
	private final String KEY_STATUS_MSG = "status_msg";
	public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

	public HttpSender() {
	}

	/**
	 * Runs a blocking call on a new client and returns the whole response body as a string;
	 * network failures propagate as IOException.
	 */
	private String postJson(String url, String json) throws IOException {
		OkHttpClient client = new OkHttpClient();
		RequestBody body = RequestBody.create(JSON_TYPE, json);
		return client.newCall(new Request.Builder().url(url).post(body).build()).execute().body().string();
	}

	/**
	 * A new client is built for each call, and the caller gets either the raw response or null.
	 */
	protected final HttpResponse sendPost(String url, String logJson) {

		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		try {
			// The body is encoded as UTF-8; if construction
			// fails, the post goes out with no body.
			post.setEntity(new StringEntity(logJson, "UTF-8"));
		} catch (UnsupportedCharsetException e1) {
		}


		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		// request failures give a null response
		try {
			return mHttpClient.execute(post);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return null;


	}

	/**
	 * Returns true only when a response arrived, its body parses as JSON with an integer
	 * status_code, and that code is 1 or 2. For example, {"status_code":2} gives true,
	 * {"status_code":3} gives false, and a plain-text body gives false.
	 */
	protected final boolean isPushSuccess(String url, String logJson) {
		HttpResponse response = sendPost(url, logJson);

		if (response != null) {
			String responseString = Default.EMPTY;

			BufferedReader bReader = null;
			try {
				bReader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));

				String line = null;
				StringBuffer sBuffer = new StringBuffer();

				// Lines are joined without separators, which leaves a JSON body parseable.
				while ((line = bReader.readLine()) != null) {
					sBuffer.append(line);
				}

				bReader.close();
				responseString = sBuffer.toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bReader != null) {
					try {
						bReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// status codes 1 and 2 mean the server accepted the logs
			try {
				// If reading the body failed, responseString is still empty, so parsing throws and
				// the method returns false.
				JSONObject jsonObject = new JSONObject(responseString);
				int code = jsonObject.getInt(KEY_STATUS_CODE);
				Logger.debug("Push respone: " + responseString);
				if (code == 1 || code == 2) {
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				return false;
			}

		}
		return false;

	}
}
