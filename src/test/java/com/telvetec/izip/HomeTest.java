/*
 * Checks the home screen that the base class starts: its five rows, the files placed on first
 * start, the three right-drawer entries, and what each home row launches. Storage-dependent rows
 * are driven by setting the shadow external-storage state before the click. The import tests write
 * a file into the cache directory and hand it in as a file URI, either as a picker result or as a
 * VIEW intent at launch. They then check the copy under the files directory.
 */
package com.telvetec.izip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.telvetec.izip.shared.IconMenuItem;
import com.telvetec.izip.ui.FilesActivity;
import com.telvetec.izip.ui.HelpActivity;
import com.telvetec.izip.ui.HomeActivity;
import com.telvetec.izip.ui.ZipSettingsActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class HomeTest extends AppTestBase {

	@Test
	public void startShowsTheHomeRowsAndPlacesTheExampleArchive() {
		ListView list = (ListView) home.findViewById(R.id.homeListView);
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names += ((IconMenuItem) list.getAdapter().getItem(i)).getMenuName() + ";";
		// Row order matters because the other tests click rows by index: 1 is SD Card, 2 Photos, 3
		// Audios and 4 Import Files.
		assertEquals("Files;SD Card;Photos;Audios;Import Files;", names);
		assertTrue(new File(filesDir(), "Example.zip").length() > 0);
		assertTrue(new File(filesDir(), "imports").isDirectory());
	}

	@Test
	public void rightDrawerOpensSettingsRecommendAndHelp() {
		ListView drawer = (ListView) home.findViewById(R.id.navigation_drawer_right);
		// Index 0 starts settings, 1 shows a dialog instead of starting an activity, and 2 starts
		// help.
		assertEquals(3, drawer.getAdapter().getCount());

		clickRow(drawer, 0);
		assertEquals(ZipSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		clickRow(drawer, 1);
		assertEquals("Enjoying iZip?", String.valueOf(shadowOf(dialog()).getTitle()));
		clickRow(drawer, 2);
		assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sdCardNeedsMountedStorage() {
		// With storage removed, the SD Card row must show the no-SD-card message. Mounting storage
		// afterwards lets the same row open the files screen rooted at the external storage
		// directory, passed as root_dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ListView list = (ListView) home.findViewById(R.id.homeListView);
		clickRow(list, 1);
		assertEquals(text(R.string.dialog_msg_no_sd_card), message(dialog()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickRow(list, 1);
		FilesActivity sdCard = follow(home);
		assertEquals("SD Card", titleOf(sdCard));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
				sdCard.getIntent().getStringExtra("root_dir"));
	}

	@Test
	public void photosAndAudiosOpenDcimAndMusic() {
		ListView list = (ListView) home.findViewById(R.id.homeListView);
		// Photos and Audios pass the public DCIM and Music directories as root_dir; this test does
		// not set the storage state first.
		clickRow(list, 2);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				shadowOf(home).getNextStartedActivity().getStringExtra("root_dir"));
		clickRow(list, 3);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
				shadowOf(home).getNextStartedActivity().getStringExtra("root_dir"));
	}

	@Test
	public void importFilesCopiesThePickedDocumentUnderAFreeName() throws Exception {
		File picked = write(new File(home.getCacheDir(), "report.txt"), "quarterly");
		clickRow((ListView) home.findViewById(R.id.homeListView), 4);
		Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

		Intent result = new Intent().setData(Uri.fromFile(picked));
		// The same document is delivered twice with request code 1000. The second copy must not
		// replace the first, so imports ends with two entries and one of them is still named
		// report.txt with the original text.
		home.onActivityResult(1000, Activity.RESULT_OK, result);
		home.onActivityResult(1000, Activity.RESULT_OK, result);
		// idle() runs pending main-looper work before the directory is read.
		idle();

		File imports = new File(filesDir(), "imports");
		assertEquals(2, imports.list().length);
		assertEquals("quarterly", read(new File(imports, "report.txt")));
	}

	@Test
	public void documentHandedInByAnotherAppOpensInFiles() throws Exception {
		File sent = write(new File(home.getCacheDir(), "notes.txt"), "hello");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(sent));
		// A second home activity is built with a VIEW intent. On setup it copies the document into
		// the files directory under its own name and starts the files screen with open_file_name
		// set to that name.
		HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, view).setup().get();

		assertEquals("hello", read(new File(filesDir(), "notes.txt")));
		FilesActivity files = follow(opened);
		assertEquals("notes.txt", files.getIntent().getStringExtra("open_file_name"));
	}
}
