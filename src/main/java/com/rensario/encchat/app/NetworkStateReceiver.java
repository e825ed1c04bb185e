/*
 * Watches connectivity broadcasts and keeps a fingerprint of the active network in AppPreferences.
 * The fingerprint is the MD5 hex of the network info's text, hashed once more before it is stored
 * or compared. The stored and the new value pass through the same double hash, so they can be
 * compared directly.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rensario.encchat.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkStateReceiver extends BroadcastReceiver {

	String TAG = "NetworkStateReceiver";

	/**
	 * Returns null when there is no active network. Callers treat null as "no network" and store
	 * nothing.
	 */
	public static String getNetworkDescriptor(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			String networkDescription = ni.toString();
			if (networkDescription != null) {
				return AppUtils.md5Hex(networkDescription);
			}
		}
		return null;
	}

	private void processNetworkList(ArrayList<HashMap<String, String>> nwlist,
			Context context) {
	}

	/**
	 * The descriptor is already an MD5 hex string, so the stored id is the MD5 of that string.
	 * onReceive hashes its fresh value the same way so the two can be compared.
	 */
	public static void storeNetworkState(Context context) {
		String connectionId = NetworkStateReceiver.getNetworkDescriptor(context);
		if (connectionId != null) {
			connectionId = AppUtils.md5Hex(connectionId);
			AppPreferences.initInstance(context)
					.setConnectionId(connectionId);
		}
	}

	/**
	 * The stored id is read before the new one is written at the end. A change of network is
	 * therefore detected against the previous state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logInfo(TAG, "Network connectivity change");
		boolean killConnection = true;
		AppPreferences ppref = AppPreferences.initInstance(context);
		String connectionId = ppref.getConnectionId();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		AppLogger.logInfo(TAG, "onReceive:activeNetwork:" + activeNetwork);
		if (activeNetwork != null) {
			boolean isConnected = activeNetwork.isConnected();
			AppLogger.logInfo(TAG, "onReceive:activeNetwork:isConnected:"
					+ isConnected);
			AppLogger.logInfo(
					TAG,
					"onReceive:activeNetwork:Engine.networkstate_recon_flag:"
							+ AppSettings.offlineMode);
			// Only a connected network with offline mode on enters this branch. Both inner
			// branches leave killConnection false, and the new fingerprint is stored either way.
			if (isConnected && AppSettings.offlineMode) {
				String preNetworkId = connectionId;
				String postNetworkId = NetworkStateReceiver
						.getNetworkDescriptor(context);
				if (postNetworkId != null) {
					postNetworkId = AppUtils.md5Hex(postNetworkId);
				}
				AppLogger.logInfo(TAG, "onReceive:isConnected:"
						+ preNetworkId + "<:>" + postNetworkId);
				// A null stored id counts as "no change". For example, on the first run after
				// install the comparison is skipped.
				if (preNetworkId != null
						&& !preNetworkId.equals(postNetworkId)) {
					OfflineManager.doNothing();
					killConnection = false;
				} else {
					killConnection = false;
				}
				NetworkStateReceiver.storeNetworkState(context);
			}
		}
		AppLogger.logInfo(TAG, "onReceive:killConnection:"
				+ killConnection);
		// Reached with true when there is no active network, when it is not connected, or when
		// offline mode is off.
		if (killConnection) {
			OfflineManager.doNothing();
		}
	}

}
