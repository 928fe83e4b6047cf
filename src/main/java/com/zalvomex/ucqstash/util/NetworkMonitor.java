package com.zalvomex.ucqstash.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Monitor network connection to see if network connections are available.
 */
public class NetworkMonitor {

	/**
	 * Checks to see if the network is available for access.
	 * 
	 * @return boolean where true means the network is available for access/use.
	 * @param pInstantiatingActivity
	 *            An <code>android.app.Activity</code> instance.
	 */
	public static boolean hasNetworkAvailable(
			final Activity pInstantiatingActivity) {
		boolean isNetworkAvailable = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) pInstantiatingActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service the method reports no network.
		if (connectivityManager != null) {
			final NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// A null result means no active network, and a connection still being set up already
			// counts as available.
			if (networkInfo != null
					&& networkInfo.isConnectedOrConnecting()) {
				isNetworkAvailable = true;
			}
		}
		return isNetworkAvailable;
	}
}
