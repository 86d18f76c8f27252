// Plain stand-in for the Google Analytics service: its trackers log screen names and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The property id is ignored, whereas the real service ties each tracker to it.
	 */
	public Tracker newTracker(String propertyId) {
		return new Tracker();
	}
}
