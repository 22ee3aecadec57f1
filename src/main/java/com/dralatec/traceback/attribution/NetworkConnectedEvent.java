/*
 * Defers a server request until the network is back: when the network-connected local event fires,
 * it unregisters its own receiver and restarts the request through RequestUtils with the original
 * task's usePayload flag.
 */
package com.dralatec.traceback.attribution;

import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class NetworkConnectedEvent extends LocalEvent {

	NetworkConnectedEvent(ServerRequestTask task, String
			requestUrl, ResponseCallback callback) {
		super();

		owner = task;

		this.requestUrl = requestUrl;
		this.callback = callback;
	}

	@Override
	public void onEvent(JSONObject payload, Object... varArgs) {
		// Unregistering before restarting keeps later connection events from starting the same
		// request again.
		LocalBroadcastManager.getInstance(ActivityHolder.getInstance().context).unregisterReceiver(getBroadcastReceiver());
		RequestUtils.startTask(requestUrl, callback, owner.usePayload);
	}

	private String requestUrl;
	private ResponseCallback callback;
	private ServerRequestTask owner;

}
