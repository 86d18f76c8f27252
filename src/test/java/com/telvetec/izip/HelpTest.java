/*
 * Drives the help screen reached from the right drawer of the home screen. The first help row
 * shows a bundled asset page in a web view. The next two rows start intents that wrap a
 * mail-compose intent, and the fourth starts a view intent. The fifth row shows a version dialog.
 * Each test opens help afresh through openHelp, starting from the home activity the base class
 * provides.
 */
package com.telvetec.izip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.telvetec.izip.ui.FAQViewActivity;
import com.telvetec.izip.ui.HelpActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;

public class HelpTest extends AppTestBase {

	/**
	 * Row index 2 of the right drawer is the help entry, as HomeTest also asserts. follow returns
	 * the activity that the click started, typed by the variable it is assigned to.
	 */
	private HelpActivity openHelp() {
		clickRow((ListView) home.findViewById(R.id.navigation_drawer_right), 2);
		return follow(home);
	}

	@Test
	public void faqLoadsTheBundledHelpPage() throws Exception {
		HelpActivity help = openHelp();
		clickRow((ListView) help.findViewById(R.id.helpListView), 0);
		FAQViewActivity faq = follow(help);

		String url = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/iZipHelp.html", url);
		// The URL check alone would pass even with no such asset, so the test also opens the asset
		// and requires available() to report bytes.
		assertTrue(faq.getAssets().open("help/iZipHelp.html").available() > 0);
	}

	@Test
	public void supportAndFeedbackWriteMailsAndInfoShowsTheVersion() {
		HelpActivity help = openHelp();
		ListView list = (ListView) help.findViewById(R.id.helpListView);

		clickRow(list, 1);
		// The started intent carries the mail intent in EXTRA_INTENT, so the action and mailto
		// data are read from that inner intent.
		Intent support = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, support.getAction());
		assertTrue(support.getData().toString().startsWith("mailto:techsupport@"));

		clickRow(list, 2);
		Intent feedback = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(feedback.getData().toString().startsWith("mailto:feedback@"));

		clickRow(list, 3);
		assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());

		clickRow(list, 4);
		// The exact string must change whenever the version or build number shown by this row
		// changes.
		assertEquals("Version: 1.0 Build: 1", message(dialog()));
	}
}
