// Plain stand-in for the Google Analytics tracker: it logs the screen views and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * The hit map is ignored. Only the last screen name set is logged.
	 */
	public void send(Map<String, String> hit) {
		Log.i("Analytics", "screen view: " + screenName);
	}
}
