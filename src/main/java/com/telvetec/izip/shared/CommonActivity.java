/*
 * Shared Activity base whose helpers the subclasses call. trackView sends a screen hit when the
 * application has a tracker. The use counter is stored as a decimal string in PreferenceHelper
 * under Constants.USE_COUNTER, and checkReviewRecommendPrompt reads it to decide on the
 * rate-or-recommend dialog. Dialog choices reach the store through openStorePage. checkLicense
 * stores the licence answer and, on refusal or error, shows a non-cancellable dialog whose two
 * buttons both finish the screen.
 */
package com.telvetec.izip.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;
import com.telvetec.izip.ui.HelpActivity;
import com.telvetec.izipapp.R;

/**
 * Base of the app's screens: view tracking, the use counter with its review prompt, help, upgrade
 * and the Pro licence check.
 */
public class CommonActivity extends Activity {
	// The following line should be changed to the app's licensing public key.
	private static final String LICENSE_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
	/**
	 * Target package for the store page that upgradeToPro opens.
	 */
	private static final String PRO_PACKAGE = "com.telvetec.izippro";

	/**
	 * Ads belong to the free edition only; the Pro edition shows none.
	 */
	protected void initMoPub() {
	}

	protected void trackView(String screenName) {
		// The base application never assigns its tracker, so getTracker can return null; in that
		// case no hit is sent.
		Tracker tracker = ((iZipApplication) getApplication()).getTracker();
		if (tracker != null) {
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	protected int getUseCounter() {
		String counter = PreferenceHelper.getValue(Constants.USE_COUNTER);
		// An empty value means the counter was never stored, so it counts as zero. Any other text
		// must parse as an int, or parseInt throws.
		return counter.equals("") ? 0 : Integer.parseInt(counter);
	}

	protected void incrementUseCounter() {
		// Reads the counter, adds one and stores it back as text; a stored "7" becomes "8".
		PreferenceHelper.setValue(Constants.USE_COUNTER, "" + (getUseCounter() + 1));
	}

	/**
	 * Asks for a review at FIRST_PROMPT_COUNT uses and every PROMPT_FREQUENCY uses after.
	 */
	protected void checkReviewRecommendPrompt() {
		int counter = getUseCounter();
		// Example with assumed values FIRST_PROMPT_COUNT 10 and PROMPT_FREQUENCY 5: counts 10, 15
		// and 20 prompt, and 12 does not. A count of 9 fails the first test, so the modulo never
		// sees a negative number.
		if (counter >= Constants.FIRST_PROMPT_COUNT
				&& (counter - Constants.FIRST_PROMPT_COUNT) % Constants.PROMPT_FREQUENCY == 0) {
			showRateRecommend();
		}
	}

	public void showRateRecommend() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("Enjoying iZip?")
				.setMessage("Please rate iZip on its store page or recommend it to your friends.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Rate opens the store page of the running package itself.
						openStorePage(getPackageName());
					}
				})
				.setNeutralButton("Recommend", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try iZip");
						sendIntent.putExtra(Intent.EXTRA_TEXT, "iZip zips and unzips files on your mobile device: "
								+ "https://play.google.com/store/apps/details?id=" + getPackageName());
						startActivity(Intent.createChooser(sendIntent, "Recommend iZip Using:"));
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	public void showHelp() {
		startActivity(new Intent(getApplicationContext(), HelpActivity.class));
	}

	public void showUpgrade() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getResources().getString(R.string.dialog_title_info))
				.setMessage("Upgrade to iZip Pro for tech support and no ads?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						upgradeToPro();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	public void upgradeToPro() {
		openStorePage(PRO_PACKAGE);
	}

	private void openStorePage(String packageName) {
		// The market: scheme is handled by a store app; with none installed, startActivity throws
		// ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/**
	 * Asks the licence service; the answer is kept under Constants.LICENSED_KEY and a refusal
	 * closes the screen.
	 */
	protected void checkLicense() {
		// StrictPolicy permits use only on a licensed answer from the server. The answer arrives
		// later through the callback, not as a return value.
		LicenseChecker checker = new LicenseChecker(this, new StrictPolicy(), LICENSE_PUBLIC_KEY);
		checker.checkAccess(new LicenseCheckerCallback() {
			public void allow(int reason) {
				PreferenceHelper.setValue(Constants.LICENSED_KEY, Constants.LICENSED_YES);
			}

			public void dontAllow(int reason) {
				// The refusal is stored before the dialog appears, so it holds even if the screen
				// is left without pressing a button.
				PreferenceHelper.setValue(Constants.LICENSED_KEY, Constants.LICENSED_NO);
				showNotLicensed();
			}

			public void applicationError(int errorCode) {
				// Errors are handled as refusals, with the error code passed on as the reason.
				dontAllow(errorCode);
			}
		});
	}

	private void showNotLicensed() {
		// Not cancellable, so Back cannot dismiss it; both buttons end in finish().
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getResources().getString(R.string.dialog_title_error))
				.setMessage("This copy of iZip Pro is not licensed. Please get it from its store page.")
				.setCancelable(false)
				.setPositiveButton("Store", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						upgradeToPro();
						finish();
					}
				})
				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}
}
