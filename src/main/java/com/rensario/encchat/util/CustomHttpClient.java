/*
 * Handles the app's HTTP traffic: plain GETs over HttpURLConnection, form, multipart and raw-file
 * POST/PUT calls through the Apache client, streamed multipart uploads, and a bitmap cache on
 * local storage. The token-protected Satay methods send their params and parse the reply with
 * JsonResultHandler. When the reply is retryable, they renew the token through TokenHolder,
 * rewrite the TOKEN/CENTRALTOKEN params with injectTokens and call themselves again. Those
 * recursions share the instance field retriesLeft, which starts at 3, is decremented on every
 * attempt and is never restored, so one instance allows a bounded number of token retries across
 * all its Satay calls. URL-based calls instead loop up to RETRY_COUNT times with a 500 ms pause.
 */
package com.rensario.encchat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import auth.token.TokenHolder;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.utils.GlobalNotifyActivity;
import enc.dallas.krypto.activation.ActivationUtility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomHttpClient {
	private static final String LOG_TAG = "CustomHttp";

	/**
	 * Number of attempts made by postSimpleWithRetry and postWithReplace; the Satay methods count
	 * with retriesLeft instead.
	 */
	public static final int RETRY_COUNT = 5;

	/**
	 * Last body read by getText; it is not cleared between calls, so a getText call that reads
	 * nothing returns the previous value, or "" on the first call.
	 */
	private String responseBody = "";
	/**
	 * Both counters are set by computeChunkSize at the start of each uploadStream; this class only
	 * ever sets chunkIndex to 0.
	 */
	private int chunkIndex = 0;
	private int chunkCount = 0;

	// session state feature
	private TransferCallback sessionState;
	/**
	 * True only when the constructor received a non-null callback; uploadStream hands it on
	 * together with sessionState and sessionTag.
	 */
	boolean sessionEnabled = false;
	private String sessionTag = null;

	public CustomHttpClient() {
	}

	/**
	 * A non-null callback turns on session reporting and gets a tag of the current milliseconds
	 * plus a suffix, e.g. 1234_customHttp; a null callback leaves the instance like the no-arg
	 * one.
	 */
	public CustomHttpClient(TransferCallback sessionState) {
		this.sessionState = sessionState;

		if (this.sessionState != null) {
			this.sessionEnabled = true;
			sessionTag = System.currentTimeMillis() + "_customHttp";
		}
	}

	public int getChunkIndex() {
		return chunkIndex;
	}

	// timeout of 30s
	private int timeoutMs = 1000 * 30;

	// remaining retries of the token api calls
	private int retriesLeft = 3;

	// loads a bitmap from the local cache, downloading and caching it when
	// missing
	public static Bitmap loadCachedBitmap(String url, Context context) {
		// The cache directory is chosen again on every call and written into the shared
		// AppSettings.tempDirectory: a folder on external storage when it is mounted, otherwise
		// the app cache dir.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			AppSettings.tempDirectory = new File(
					Environment.getExternalStorageDirectory(),
					"/JuzChat/" + "MapCache/");
		} else {
			AppSettings.tempDirectory = context.getCacheDir();
		}
		if (!AppSettings.tempDirectory.exists()) {
			AppSettings.tempDirectory.mkdirs();
		}
		// The cache file name is the decimal hashCode of the URL, e.g. a hash of -12345 gives the
		// file "-12345", so the same URL always maps to the same file.
		String filename = String.valueOf(url.hashCode());
		AppLogger.logInfo("TAG FILE :", filename);
		File file = new File(AppSettings.tempDirectory, filename);
		// decodeFile returns null when the file is missing or cannot be decoded, and that case
		// falls through to the download.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			return bitmap;
		}
		try {
			final InputStream inputStream = new URL(url).openConnection()
					.getInputStream();
			// The inner finally closes the network stream even when decoding throws.
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
			// Writing the fresh bitmap back lets the next call hit the cache; saveBitmap swallows
			// its own errors, so a failed write still returns the decoded bitmap.
			CustomHttpClient.saveBitmap(bitmap, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppLogger.logInfo("FILE NOT FOUND", "FILE NOT FOUND");
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	// reads the whole stream line by line, the stream is always closed
	public static String readStream(InputStream stream) {
		// InputStreamReader here uses the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so "a\r\nb" comes back as "a\nb\n" and an
				// empty stream as "".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error returns whatever was read before it rather than throwing.
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	// check if params contain TOKEN and CENTRALTOKEN,
	// replace their value with the current token and central token
	// respectively
	private List<NameValuePair> injectTokens(List<NameValuePair> paramsOlds) {
		String newToken = null;

		// A ListIterator lets remove then add replace the element in place during iteration; the
		// added pair goes before the cursor, so next() does not revisit it. The list must
		// therefore be mutable.
		ListIterator<NameValuePair> listIterator = paramsOlds.listIterator();
		while (listIterator.hasNext()) {
			NameValuePair param = listIterator.next();
			if ("TOKEN".equals(param.getName())) {
				// obtain the new token
				newToken = TokenHolder.getInstance().getTenant();
				// An empty or missing new token leaves the original pair untouched.
				if (!Validator.isEmpty(newToken)) {
					listIterator.remove();
					listIterator.add(new BasicNameValuePair("TOKEN", newToken));
				}
			} else if ("CENTRALTOKEN".equals(param.getName())) {
				// obtain the new token
				newToken = TokenHolder.getInstance().getCentralToken();
				if (!Validator.isEmpty(newToken)) {
					listIterator.remove();
					listIterator.add(new BasicNameValuePair("CENTRALTOKEN",
							newToken));
				}
			}
		}

		// The same list is modified and returned, so the caller's list also carries the new
		// tokens.
		return paramsOlds;
	}

	/**
	 * Counts fileSize / bufferSize + 1 chunks when the file is larger than one buffer, e.g. 10000
	 * bytes with 4096 gives 2 + 1 = 3, and 8192 also gives 2 + 1 = 3; sizes up to one buffer, 0
	 * included, count as 1 chunk.
	 */
	private void computeChunkSize(int fileSize, int bufferSize) {
		try {
			if (fileSize > bufferSize) {
				chunkCount = ((fileSize / bufferSize) + 1);
				chunkIndex = 0;
			} else {
				chunkCount = 1;
				chunkIndex = 0;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Errors are printed and swallowed, and the stream is closed in finally on every path.
	 */
	public static void saveBitmap(Bitmap bitmap, File tempFile) {

		FileOutputStream out = null;
		try {
			// The file is created or truncated before compress runs.
			out = new FileOutputStream(tempFile);
			// Compressing to the best quality
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// helper methods to set headers
	private void addConnectionHeaders(HttpURLConnection httpConnection,
			HashMap<String, String> headersParamMap) {
		// Only the names in the fixed list below are copied, other map keys are ignored, and a
		// null map or connection is a no-op.
		if (httpConnection == null || headersParamMap == null) {
			return;
		}

		final String[] headerNameArray = { "JC-UPLOAD-TYPE", "JC-JID",
				"JC-TOKEN", "JC-ROOM-JID", "JC-FILENAME", "JC-DESCRIPTION",
				"JC-TL-MSG-ID", "JC-COMPLETE", "TOKEN", "JID", "MASTER_KEY",
				"PASS" };
		for (int index = 0; index < headerNameArray.length; index++) {
			String headerName = headerNameArray[index];
			if (headersParamMap.containsKey(headerName)) {
				AppLogger.logInfo(LOG_TAG, "setHeaderParam:" + headerName);
				// addRequestProperty appends, so a header already present on the connection gets
				// an extra value rather than being replaced.
				httpConnection.addRequestProperty(headerName,
						headersParamMap.get(headerName));
			}
		}
	}

	/**
	 * Uses the same name list as addConnectionHeaders, but setHeader replaces any header of the
	 * same name; postFile calls this.
	 */
	private void addPostHeaders(HttpPost httpPost,
			HashMap<String, String> headersParamMap) {
		if (httpPost == null || headersParamMap == null) {
			return;
		}

		final String[] headerNameArray = { "JC-UPLOAD-TYPE", "JC-JID",
				"JC-TOKEN", "JC-ROOM-JID", "JC-FILENAME", "JC-DESCRIPTION",
				"JC-TL-MSG-ID", "JC-COMPLETE", "TOKEN", "JID", "MASTER_KEY",
				"PASS" };
		for (int index = 0; index < headerNameArray.length; index++) {
			String headerName = headerNameArray[index];
			if (headersParamMap.containsKey(headerName)) {
				AppLogger.logInfo(LOG_TAG, "setHeaderParam:" + headerName);
				httpPost.setHeader(headerName, headersParamMap.get(headerName));
			}
		}
	}

	/**
	 * When ActivationUtility reports offline, shows global notification 102 with the activation
	 * start time and returns true; postSatayApi, putSatayApi and postSatayPut then return ""
	 * without a request.
	 */
	static public boolean isAccountInvalid() {
		if (ActivationUtility.isOffline()) {
			String status = KryptoApplication.getInstance().getString(
					R.string.dialog_content_account_no_longer_valid);
			GlobalNotifyActivity.showNotification(102, status,
					ActivationUtility.getStartTime());
			return true;
		}
		return false;
	}

	// ==================================POST
	// HTTP==================================//
	// helper method to obtain the token from params
	private String findToken(String url, List<NameValuePair> params) {
		// The URL picks the param name: TOKEN when it contains AppConfig.HOLDER_VALUE_J, otherwise
		// CENTRALTOKEN.
		final String tokenName;
		if (url.contains(AppConfig.HOLDER_VALUE_J)) {
			tokenName = "TOKEN";
		} else {
			tokenName = "CENTRALTOKEN";
		}
		for (NameValuePair param : params) {
			if (Validator.equals(param.getName(), tokenName)) {
				return param.getValue();
			}
		}

		// Falls back to TOKEN, so a CENTRALTOKEN-style URL whose params carry only TOKEN still
		// finds a value.
		for (NameValuePair param : params) {
			if (Validator.equals(param.getName(), "TOKEN")) {
				return param.getValue();
			}
		}

		// postSatayApi, putSatayApi and postSatayPut let this exception reach their caller;
		// postSatayFileUpload catches it and returns the body it already read.
		throw new IllegalStateException("Token not found in params!");
	}

	/**
	 * Issues a default GET with 30 s connect and read timeouts and returns the body via
	 * readStream. Any error, including an HTTP error status for which getInputStream throws, is
	 * logged and gives "".
	 */
	public String fetchUrl(String urlString) {
		HttpURLConnection httpUrlConnection = null;
		String bodyString = "";

		try {
			httpUrlConnection = (HttpURLConnection) new URL(urlString)
					.openConnection();

			// make connection
			httpUrlConnection.setConnectTimeout(timeoutMs);
			httpUrlConnection.setReadTimeout(timeoutMs);

			// read the response
			InputStream inputStream = httpUrlConnection.getInputStream();
			bodyString = CustomHttpClient.readStream(inputStream);
		} catch (Exception e) {
			AppLogger.logError(LOG_TAG, e.getMessage());
		} finally {
			if (httpUrlConnection != null) {
				// disconnect runs on every path, after readStream has closed the stream.
				httpUrlConnection.disconnect();
			}
		}

		return bodyString;
	}

	// upload given file to given url
	public String postFile(String url, File uploadFile,
			HashMap<String, String> headersParamMap, int responseTimeoutMs,
			String fileName, String mimeType) {
		// Sends the file as the raw request body typed with mimeType, plus the listed headers from
		// addPostHeaders, and returns the response lines joined together.
		StringBuilder sb = new StringBuilder();
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		BufferedReader reader = null;
		FileEntity fileEntity = null;
		HttpResponse httpResponse = null;

		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(url);
			fileEntity = new FileEntity(uploadFile, mimeType);
			addPostHeaders(httpPost, headersParamMap);
			httpPost.setEntity(fileEntity);
			httpResponse = httpClient.execute(httpPost);
			reader = new BufferedReader(new InputStreamReader(httpResponse
					.getEntity().getContent()));

			String line = null;
			try {
				// Lines are joined with no separator, so line breaks in the response are dropped.
				// On error "" is returned.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e) {
				AppLogger.logError(LOG_TAG, "postFile:read:e:" + e);
				sb.setLength(0);
			}

			try {
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			// A failure before or during execute is logged and leaves sb empty, so "" is returned.
			AppLogger.logError("CusomtHttp", "uploadMucLogog:e:" + e);
		}

		return sb.toString();
	}

	public String uploadStream(String url, InputStream inputStream,
			HashMap<String, String> headersParamMap, int fileSize,
			String fileName, String mimeType) {
		String returnString = "";

		// Chunks are counted with a 4096-byte buffer, and chunkCount is passed to addTypedFileStream
		// together with the session callback.
		computeChunkSize(fileSize, 4096);
		try {

			MultipartHttpClient filePostClient = new MultipartHttpClient(url);
			filePostClient.open();

			// Each entry is removed from the caller's map as it is sent, so a completed loop
			// leaves the map empty. The entries go in as multipart form fields, not as HTTP
			// headers.
			Iterator<Map.Entry<String, String>> iterator = headersParamMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				iterator.remove();
				filePostClient.addField(entry.getKey(), entry.getValue());
			}

			// The stream part is named "file"; the session fields and chunkCount are handed over
			// as they stand.
			filePostClient.addTypedFileStream("file", fileName, mimeType,
					inputStream, sessionState, sessionEnabled, sessionTag,
					chunkCount);
			// The call order here is open, fields, file stream, finish, then readResponse.
			filePostClient.finish();
			returnString = filePostClient.readResponse();

		} catch (Exception e) {
			// Any failure, including in open or finish, gives "".
			AppLogger.logError(LOG_TAG, "fileUpload_post2:e:" + e);
			returnString = "";
		}

		return returnString;
	}

	/**
	 * Same as postSimpleWithRetry without the wait for XMPP.
	 */
	public String postSimple(String url, String tokenVar, Context context) {
		return postSimpleWithRetry(url, tokenVar, context, false);
	}

	public String postSimpleWithRetry(String url, String tokenVar,
			Context context, boolean checkXmpp) {
		// A null url gives null rather than an exception.
		if (url == null) {
			return null;
		}

		// Outside test mode, and only when asked, waits up to 10 × 1 s for XMPP to connect, then
		// goes on either way.
		if (!(AppConfig.IS_TEST_MODE) && checkXmpp) {
			int retries = 10;
			while (!ChatService.isXmppConnected(context) && retries > 0) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				retries--;
			}
		}

		// Without network no request is made and null is returned.
		if (ChatService.isNetworkConnected(context)) {
			for (int i = 0; i < RETRY_COUNT; i++) {
				try {
					// replace the token placeholder with the current token
					XmppTokenProvider myXmppTokenProvider = new XmppTokenProvider(
							context);
					String body = fetchUrl(url.replace(tokenVar,
							myXmppTokenProvider.getToken()));
					// Text before the first brace is cut, e.g. "OK{...}" becomes "{...}". A body
					// with no brace, such as the "" from a failed fetch, makes substring(-1)
					// throw; that attempt is then logged and retried without the pause.
					if (!body.startsWith("{")) {
						body = body.substring(body.indexOf("{"));
					}

					JsonResultHandler result = new JsonResultHandler(body);
					// A non-retryable result is returned at once; after RETRY_COUNT retryable or
					// failed attempts the method returns null.
					if (!result.isRetryable()) {
						return body;
					}

					// wait before retrying the connection
					try {
						Thread.sleep(500);
					} catch (Exception ex) {
					}
				} catch (Exception e) {
					AppLogger.logError(LOG_TAG, "connect_simple:with retry:e:" + e);
				}
			}
		}

		return null;
	}

	// replace given string in the url with replacement before fetching
	public String postWithReplace(String url, String toBeReplaced,
			Context context, boolean checkXmpp, String replacement) {
		if (url == null) {
			return null;
		}

		// Unlike postSimpleWithRetry, this wait also runs in test mode, and there is no network
		// check or brace trimming; replace swaps every occurrence of toBeReplaced.
		if (checkXmpp) {
			int retries = 10;
			while (!ChatService.isXmppConnected(context) && retries > 0) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}

				retries--;
			}
		}

		for (int i = 0; (i < RETRY_COUNT); i++) {
			try {
				String body = fetchUrl(url.replace(toBeReplaced, replacement));

				JsonResultHandler result = new JsonResultHandler(body);
				if (!result.isRetryable()) {
					return body;
				}

				// wait before retrying the connection
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
				}
			} catch (Exception e) {
				AppLogger.logError(LOG_TAG, "connect_simple:with retry:e:" + e);
			}
		}

		return null;
	}

	// ==================================POST
	// REST==================================//
	public String postSatayApi(String url, List<NameValuePair> params) {
		String returnString = "";
		HttpClient httpClient = null;
		HttpPost httpPost = null;

		if (isAccountInvalid()) {
			return returnString;
		}

		// retriesLeft drops before each request, so from 3 it goes 2, 1, 0, -1. The check below
		// allows the first try plus three retries per instance, counted across all Satay calls.
		retriesLeft--;
		AppLogger.logDebug(LOG_TAG, "\nConnect_satay_api connect: url: " + url);

		try {
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// The connect timeout and the socket read timeout are set here.
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
			httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);
			returnString = readStream(response.getEntity().getContent());
		} catch (IOException exception) {
			AppLogger.logException(LOG_TAG, exception);
		}

		AppLogger
				.logDebug(LOG_TAG, "\nConnect_satay_api result: url: " + url);

		JsonResultHandler result = new JsonResultHandler(returnString);
		// On a retryable result, the token that was sent is renewed for this URL, the params are
		// rewritten in place and the call recurses. Once retries run out, the retryable body
		// itself is returned.
		if (result.isRetryable()) {
			// renew the token
			String token = findToken(url, params);
			TokenHolder.getInstance().renewToken(url, token);

			// retry the connection
			if (retriesLeft >= 0) {
				params = injectTokens(params);
				AppLogger.logInfo(LOG_TAG,
						"connect_satay_api, retry with new params, url: " + url);
				return postSatayApi(url, params);
			}
		}

		return returnString;
	}

	// token-api file upload
	public String postSatayFileUpload(String url, List<NameValuePair> params,
			File uploadFile, String mimeType, String fileName) {
		String returnString = "";
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		// The multipart boundary is time-based, e.g. SwA1234SwA, and is set on the builder
		// explicitly.
		String boundary = "SwA" + Long.toString(System.currentTimeMillis())
				+ "SwA";

		// This counter is the one the other Satay methods also decrement.
		retriesLeft--;
		AppLogger.logDebug(LOG_TAG,
				"\nConnect_satay_api_fileupload connect: url: " + url);

		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(url);
		try {
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder
					.create();
			multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.setBoundary(boundary);
			// Each param, token params included, becomes a text/plain form field, so the values
			// rewritten by injectTokens reach the retry.
			for (int i = 0; i < params.size(); i++) {
				multipartEntity.addPart(params.get(i).getName(), new StringBody(params.get(i)
			            .getValue(), ContentType.TEXT_PLAIN));
			}

			// The file part is named file and carries the given mime type and file name.
			multipartEntity.addPart("file", new FileBody(uploadFile, ContentType.create(mimeType), fileName));
			httpPost.setEntity(multipartEntity.build());
			HttpResponse response = httpClient.execute(httpPost);
			returnString = readStream(response.getEntity().getContent());

			JsonResultHandler result = new JsonResultHandler(returnString);
			AppLogger
					.logDebug(LOG_TAG, "\nConnect_satay_api_file_upload result: url: " + url);

			if (result.isRetryable()) {
				// renew the token
				String token = findToken(url, params);
				TokenHolder.getInstance().renewToken(url, token);

				// retry the connection
				if (retriesLeft >= 0) {
					params = injectTokens(params);
					AppLogger.logInfo(LOG_TAG,
							"connect_satay_api_file_upload, retry with new params, url: "
									+ url);
					// The nested result replaces this one, and the file is read from disk again.
					returnString = postSatayFileUpload(url, params, uploadFile,
							mimeType, fileName);
				}
			}
		} catch (Exception exception) {
			AppLogger.logException(LOG_TAG, exception);
		}

		return returnString;
	}

	public int getChunkCount() {
		return chunkCount;
	}

	/**
	 * POSTs with no body and stores the reply in responseBody; a null entity or an error leaves
	 * responseBody as it was.
	 */
	public String getText(String url) {
		InputStream content = null;

		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		HttpPost httpPost = null;

		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(url);
		try {
			httpResponse = httpClient.execute(httpPost);
			httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				content = httpEntity.getContent();
				responseBody = readStream(content);
				content.close();
			}
		} catch (Exception e) {
			AppLogger.logError(LOG_TAG, "connect:e:" + url + ":" + e);
		} finally {
			if (content != null) {
				try {
					content.close();
				} catch (Exception e) {
				}
			}
		}

		return responseBody;
	}

	public String putSatayApi(String url, List<NameValuePair> paramsOlds) {
		String returnString = "";
		HttpClient httpClient = null;
		HttpPut httpPut = null;

		if (isAccountInvalid()) {
			return returnString;
		}

		retriesLeft--;
		AppLogger.logDebug(LOG_TAG, "\nConnect_satay_api_put connect: url: "
				+ url);

		try {
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

			httpPut = new HttpPut(url);
			// The User-agent comes from the http.agent system property, and each param is sent
			// both as an HTTP header and in the form body.
			httpPut.addHeader("User-agent", System.getProperty("http.agent"));
			httpPut.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			for (int i = 0; i < paramsOlds.size(); i++) {
				NameValuePair nameValuePair = paramsOlds.get(i);
				httpPut.addHeader(nameValuePair.getName(),
						nameValuePair.getValue());
			}

			httpPut.setEntity(new UrlEncodedFormEntity(paramsOlds));
			HttpResponse response = httpClient.execute(httpPut);
			returnString = readStream(response.getEntity().getContent());

			JsonResultHandler result = new JsonResultHandler(returnString);
			AppLogger.logDebug(LOG_TAG, "\nConnect_satay_api_put result: url: "
					+ url);

			// Same renew-and-recurse flow as postSatayApi; the nested result is assigned and
			// returned.
			if (result.isRetryable()) {
				// renew the token
				String token = findToken(url, paramsOlds);
				TokenHolder.getInstance().renewToken(url, token);

				// retry the connection
				if (retriesLeft >= 0) {
					List<NameValuePair> params = injectTokens(paramsOlds);
					returnString = putSatayApi(url, params);
				}
			}
		} catch (IOException exception) {
			AppLogger.logException(LOG_TAG, exception);
		}

		return returnString;
	}

	/**
	 * Same as putSatayApi but sent as POST, with the same log messages.
	 */
	public String postSatayPut(String url, List<NameValuePair> paramsOlds) {
		String returnString = "";
		HttpClient httpClient = null;
		HttpPost httpPost = null;

		if (isAccountInvalid()) {
			return returnString;
		}

		retriesLeft--;
		AppLogger.logDebug(LOG_TAG, "\nConnect_satay_api_put connect: url: "
				+ url);

		try {
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

			httpPost = new HttpPost(url);
			httpPost.addHeader("User-agent", System.getProperty("http.agent"));
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			for (int i = 0; i < paramsOlds.size(); i++) {
				NameValuePair nameValuePair = paramsOlds.get(i);
				httpPost.addHeader(nameValuePair.getName(),
						nameValuePair.getValue());
			}

			httpPost.setEntity(new UrlEncodedFormEntity(paramsOlds));
			HttpResponse response = httpClient.execute(httpPost);
			returnString = readStream(response.getEntity().getContent());

			JsonResultHandler result = new JsonResultHandler(returnString);
			AppLogger.logDebug(LOG_TAG, "\nConnect_satay_api_put result: url: "
					+ url);

			if (result.isRetryable()) {
				// renew the token
				String token = findToken(url, paramsOlds);
				TokenHolder.getInstance().renewToken(url, token);

				// retry the connection
				if (retriesLeft >= 0) {
					List<NameValuePair> params = injectTokens(paramsOlds);
					returnString = postSatayPut(url, params);
				}
			}
		} catch (IOException exception) {
			AppLogger.logException(LOG_TAG, exception);
		}

		return returnString;
	}

	// token-api file download
	public byte[] downloadSatayFile(String url, List<NameValuePair> params) {
		// Sends a PUT with params as headers and form body and returns the raw bytes; there is no
		// token renewal, retry or account check.
		String returnString = "";
		HttpClient httpClient = null;
		HttpPut httpPut = null;
		ByteArrayOutputStream baos = null;

		AppLogger.logDebug(LOG_TAG,
				"\nConnect_satay_api_file_download connect: " + url);

		try {
			httpClient = new DefaultHttpClient();
			httpPut = new HttpPut(url);
			httpPut.addHeader("User-agent", System.getProperty("http.agent"));
			httpPut.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			baos = new ByteArrayOutputStream();
			byte[] byteChunk = new byte[1024];
			for (int i = 0; i < params.size(); i++) {
				NameValuePair nameValuePair = params.get(i);
				httpPut.addHeader(nameValuePair.getName(),
						nameValuePair.getValue());

			}

			httpPut.setEntity(new UrlEncodedFormEntity(params));
			// The entity content is read in 1 KB pieces into baos.
			InputStream inputStream = httpClient.execute(httpPut).getEntity()
					.getContent();

			int n;

			// read returns -1 at end of stream. On an error no bytes are returned.
			try {
				while ((n = inputStream.read(byteChunk)) > 0) {
					baos.write(byteChunk, 0, n);
				}
			} finally {
				inputStream.close();
			}
			// returnString is decoded only so its length can be logged.
			returnString = new String(baos.toByteArray());
		} catch (ClientProtocolException e) {
			AppLogger.logException(LOG_TAG, e);
			// On failure the buffer is reset, so an empty array is returned.
			baos.reset();
		} catch (IOException e) {
			AppLogger.logException(LOG_TAG, e);
			baos.reset();
		}
		AppLogger
				.logDebug(LOG_TAG, "\nConnect_satay_api_file_download result: url: " + url
						+ ", length: " + returnString.length());
		return baos.toByteArray();
	}
}
