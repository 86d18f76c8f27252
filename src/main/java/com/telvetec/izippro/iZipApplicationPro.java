package com.telvetec.izippro;

import com.telvetec.izip.shared.iZipApplication;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

/**
 * The {@link android.app.Application} class containing the {@link Tracker} property.
 */
public class iZipApplicationPro extends iZipApplication {
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics());
	}

	@Override
	public Tracker getTracker() {
		// The tracker is created on first use and reused afterwards.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
		}
		return tracker;
	}

	@Override
	public boolean isPro() {
		// This application class always reports the pro build, enabling pro paths through
		// Util.isPro.
		return true;
	}

	@Override
	public String getFileProvider() {
		// Must match the authority declared for the FileProvider in this build's manifest.
		return "com.telvetec.izippro.fileprovider";
	}

}
