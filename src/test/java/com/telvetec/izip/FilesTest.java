/*
 * Exercises the Files screen opened from home: sorting by the stored sorting_method, refresh,
 * opening subfolders, new folder, rename, delete, email, open in, and the licence refusal. Each
 * test arranges files in filesDir before openFiles. It then reads results from the disk, the
 * adapter, dialogs and toasts. Example.zip and the imports folder are expected in the listing
 * without being written here.
 */
package com.telvetec.izip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.ui.FilesActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class FilesTest extends AppTestBase {

	/**
	 * Joins the adapter item names with ";" after each, so an empty list gives "".
	 */
	private static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names += ((FileItem) list.getAdapter().getItem(i)).getName() + ";";
		return names;
	}

	@Test
	public void filesListsTheFolderInTheSavedOrderAndOpensSubfolders() throws Exception {
		write(new File(filesDir(), "b.txt"), "b");
		write(new File(filesDir(), "a.txt"), "aaaa");
		PreferenceHelper.setValue("sorting_method", "2");
		FilesActivity files = openFiles();
		assertEquals("Files", titleOf(files));
		// With sorting_method "2", the expected order a.txt;b.txt;Example.zip;imports; matches
		// names compared without regard to case.
		assertEquals("a.txt;b.txt;Example.zip;imports;", names(fileList(files)));

		clickMenu(files, R.id.action_sort);
		// Choosing item 1 in the sort dialog stores "1" and re-sorts at once; the expected order
		// then puts imports first and b.txt before a.txt.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("1", PreferenceHelper.getValue("sorting_method"));
		assertEquals("imports;b.txt;a.txt;Example.zip;", names(fileList(files)));

		write(new File(filesDir(), "late.txt"), "");
		// Refresh re-reads the folder, so late.txt, written after the screen opened, is listed.
		files.getActionBar().getCustomView().findViewById(R.id.action_refresh).performClick();
		rowOf(fileList(files), "late.txt");

		write(new File(filesDir(), "imports/inside.txt"), "x");
		clickRow(fileList(files), rowOf(fileList(files), "imports"));
		// Clicking a folder row starts a new FilesActivity for that folder, titled with its name.
		FilesActivity imports = follow(files);
		assertEquals("imports", titleOf(imports));
		assertEquals("inside.txt;", names(fileList(imports)));
	}

	@Test
	public void newFolderAsksAgainWhenTheNameIsTaken() {
		FilesActivity files = openFiles();
		clickMenu(files, R.id.action_add_folder);
		// imports already exists, so the first answer is rejected and a second dialog asks again.
		answer(dialog(), "imports");
		AlertDialog again = dialog();
		assertEquals("File imports already exists. Please enter another name.", message(again));
		answer(again, "photos");
		assertTrue(new File(filesDir(), "photos").isDirectory());
		rowOf(fileList(files), "photos");
	}

	@Test
	public void editModeRenamesExactlyOneSelectedItem() throws Exception {
		write(new File(filesDir(), "old.txt"), "text");
		FilesActivity files = openFiles();
		files.getActionBar().getCustomView().findViewById(R.id.action_edit).performClick();
		// Edit mode is read from the adapter; rename with nothing ticked gives the select-one
		// message.
		assertTrue(((com.telvetec.izip.ui.FileListAdapter) fileList(files).getAdapter()).isEditting());
		clickMenu(files, R.id.action_rename);
		assertEquals(text(R.string.dialog_msg_select_one_file), message(dialog()));

		select(fileList(files), "old.txt");
		clickMenu(files, R.id.action_rename);
		answer(dialog(), "new.txt");
		assertEquals("text", read(new File(filesDir(), "new.txt")));
		assertFalse(new File(filesDir(), "old.txt").exists());
	}

	@Test
	public void deleteRemovesTheSelectedTreesAfterConfirming() throws Exception {
		write(new File(filesDir(), "tree/leaf/deep.txt"), "x");
		FilesActivity files = openFiles();
		clickMenu(files, R.id.action_delete);
		assertEquals(text(R.string.dialog_msg_no_file_selected), message(dialog()));

		clickMenu(files, R.id.action_select_all);
		// After select all, clicking Example.zip and imports again unticks them, so of the three
		// entries only tree stays ticked.
		select(fileList(files), "Example.zip", "imports");
		clickMenu(files, R.id.action_delete);
		AlertDialog confirm = dialog();
		assertEquals(text(R.string.dialog_msg_file_deletion_warning), message(confirm));
		// Nothing is deleted until the warning is confirmed.
		assertTrue(new File(filesDir(), "tree").exists());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(new File(filesDir(), "tree").exists());
		assertTrue(new File(filesDir(), "Example.zip").exists());
		assertFalse(names(fileList(files)).contains("tree"));
	}

	@Test
	public void deleteSaysSoWhenAnEarlierItemCouldNotBeDeleted() throws Exception {
		PreferenceHelper.setValue("sorting_method", "2");
		write(new File(filesDir(), "a.txt"), "a");
		write(new File(filesDir(), "b.txt"), "b");
		FilesActivity files = openFiles();
		select(fileList(files), "a.txt", "b.txt");
		// With a.txt gone from disk its deletion fails; b.txt after it is still deleted, and the
		// error toast follows.
		new File(filesDir(), "a.txt").delete();
		clickMenu(files, R.id.action_delete);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(new File(filesDir(), "b.txt").exists());
		assertEquals(text(R.string.dialog_msg_files_deleted_with_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailSendsFilesButNotFolders() throws Exception {
		write(new File(filesDir(), "a.txt"), "a");
		FilesActivity files = openFiles();
		// A folder in the selection brings up the zip-folders message instead of sending.
		select(fileList(files), "a.txt", "imports");
		clickMenu(files, R.id.action_email);
		assertEquals(text(R.string.dialog_msg_zip_selected_folders), message(dialog()));

		// Clicking imports again unticks it and ticks Example.zip, leaving two files. That gives
		// two stream URIs, served through the file provider authority asserted below.
		select(fileList(files), "imports", "Example.zip");
		clickMenu(files, R.id.action_email);
		Intent mail = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertEquals("com.telvetec.izippro.fileprovider", uris.get(0).getAuthority());
	}

	@Test
	public void openInWithNoOtherAppSaysSo() throws Exception {
		// The unusual extension leaves no other app to open the file.
		write(new File(filesDir(), "data.xyz"), "?");
		FilesActivity files = openFiles();
		select(fileList(files), "data.xyz");
		clickMenu(files, R.id.action_open_in);
		assertEquals(text(R.string.dialog_msg_no_other_app_can_open), message(dialog()));
	}

	@Test
	public void licenceIsCheckedAfterTwentyUsesAndRefused() {
		// The counter is preset to 21 before Files opens. The refusal dialog is then expected,
		// with LICENSED_NO already stored, and Exit finishes the screen.
		PreferenceHelper.setValue(Constants.USE_COUNTER, "21");
		FilesActivity files = openFiles();
		AlertDialog refused = dialog();
		assertTrue(message(refused).contains("not licensed"));
		assertEquals(Constants.LICENSED_NO, PreferenceHelper.getValue(Constants.LICENSED_KEY));
		refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(files.isFinishing());
	}
}
