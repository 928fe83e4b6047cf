/*
 * Stand-in for the analytics tracker library (outside code that is not served here). It keeps the
 * calls the screens make and sends nothing anywhere: page views and events are only logged.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		Log.d("[TRACKER]", "start " + accountId);
	}

	public void trackPageView(String page) {
		Log.d("[TRACKER]", "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d("[TRACKER]", "event " + category + "/" + action + "/" + label);
	}
}
