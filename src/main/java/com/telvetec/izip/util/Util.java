/*
 * Small helpers: edition flags read from the app's iZipApplication, an external-storage check, a
 * count of intent handlers, and one instance method for a random draw.
 */
package com.telvetec.izip.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.telvetec.izip.shared.iZipApplication;

import java.util.List;
import java.util.Random;

public class Util {
	
	public static boolean isPro(Activity ctx){
		// The cast throws ClassCastException unless the application object is an iZipApplication.
		iZipApplication application = (iZipApplication) ctx.getApplication();
		return application.isPro();
	}

	public static String getFileProvider(Activity ctx){
		iZipApplication application = (iZipApplication) ctx.getApplication();
		return application.getFileProvider();
	}
	
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	public static boolean canBeOpenedByOtherApps(Activity ctx, Intent shareIntent){
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Returns true only when two or more activities match the intent under MATCH_DEFAULT_ONLY.
		return (activities.size() > 1);
	}
	
	public boolean checkRandom(int max, int desiredWinProbability){
		Random r = new Random();
		int random = r.nextInt(max);
		// nextInt draws from 0 to max-1. For example, with max 10 and desiredWinProbability 7,
		// only the draws 8 and 9 return true. A max of zero or less makes nextInt throw.
		return (random > desiredWinProbability);
	}
	
}
