package com.telvetec.izip.shared;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * The application base shared by the editions; PreferenceHelper reads the context from here.
 */
public class iZipApplication extends Application {
	private static Context appContext;

	protected Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept statically so code without a Context, such as PreferenceHelper, can reach one. It
		// is null until this onCreate has run.
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public boolean isPro() {
		return false;
	}

	public String getFileProvider() {
		return "";
	}
}
