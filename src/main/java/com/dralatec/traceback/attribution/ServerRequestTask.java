/*
 * Sends one request to requestUrl as an AsyncTask and hands the parsed JSON response to a
 * ResponseCallback. When offline, it instead registers a NetworkConnectedEvent, which restarts the
 * request through RequestUtils once the network returns. When online, it builds a device-info
 * payload and either posts it as JSON or does a plain fetch, depending on usePayload.
 */
package com.dralatec.traceback.attribution;

import android.os.AsyncTask;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

final class ServerRequestTask extends AsyncTask<Object, Object, Object> {

	private static long decodeKey = 6607354326628407796L;

	ServerRequestTask(String requestUrl, ResponseCallback callback, boolean
			usePayload) {
		super();
		this.requestUrl = requestUrl;
		this.callback = callback;
		this.usePayload = usePayload;
	}

	// decodes a string; the first four chars of the decoded data are the key
	private static String decode(String encoded) {
		char[] chars = CharPermuter.permute(decodeKey, encoded.toCharArray());
		for (int i = 4; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * decodeKey);
		}
		return new String(chars, 4, chars.length - 4);
	}

	@Override
	protected Object doInBackground(Object... input) {

		// Results go to the callback passed as the second execute argument, while the callback
		// field is the one handed to the deferred retry.
		ResponseCallback callback = (ResponseCallback) input[1];

		if (!NetworkReceiver.isConnected()) {

			// send the request once the network is connected
			RequestUtils.registerEventReceiver(ActivityHolder.getInstance().context,
					LocalEventConsts.EVENT_NETWORK_CONNECTED,
					new NetworkConnectedEvent(this, requestUrl,
							this.callback));

		} else {
			try {
				HttpResponse response = null;
				
				JSONObject payload = ActivityHolder.getInstance().buildPayload(new JSONObject
						(), false);
				JSONObject jsonBody = RequestUtils.collectDeviceInfo(payload, true, false);
				
				if (usePayload) {
					response = HttpClient.sendJson(jsonBody, requestUrl);
				} else {
					response = HttpClient.fetch(requestUrl);
				}
				
				// A null response or any status other than 200 is passed to onFailure, possibly as
				// null.
				if (response != null &&
						response.status.code == HttpURLConnection.HTTP_OK) {
					String responseString = HttpClient.getBody(response);
					LogUtils.LogDebug(decode("").intern(),
							decode("").intern() + responseString);
					// If a 200 body is not valid JSON, this throws and the catch below reports
					// onFailure(null).
					JSONObject json = new JSONObject(responseString);
					callback.onSuccess(json);
					
				} else {
					decode("").intern();
					callback.onFailure(response);
				}
				
			} catch (Exception e) {
				decode("").intern();
				e.getLocalizedMessage();
				callback.onFailure(null);
			}
		}

		// The task always returns null; outcomes reach the caller only through the callback.
		return null;
	}
	
	private String requestUrl;
	private ResponseCallback callback;
	final boolean usePayload;
}
