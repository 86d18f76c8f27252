/*
 * Covers zipping a selection from the files screen, plus the zip file screen's unzip, selective
 * unzip and append, all through the UI. Zipping the tree from filesWithWork and reopening it must
 * show five entries and unzip to the same bytes and folders. Each test answers dialogs in the
 * order the screens show them, so an extra or missing dialog shifts every later answer. Archive
 * screens hand their result back to the calling screen through returnResult.
 */
package com.telvetec.izip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.ui.FileChooserActivity;
import com.telvetec.izip.ui.FilesActivity;
import com.telvetec.izip.ui.ZipFileActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ZipTest extends AppTestBase {

	/**
	 * The tree gives five entries: doc.txt, folder/, folder/empty/, folder/sub/ and
	 * folder/sub/deep.txt, because a selected folder brings its own entry and its whole tree.
	 */
	private FilesActivity filesWithWork() throws Exception {
		write(new File(filesDir(), "doc.txt"), "document body");
		write(new File(filesDir(), "folder/sub/deep.txt"), "deep body");
		new File(filesDir(), "folder/empty").mkdirs();
		FilesActivity files = openFiles();
		select(fileList(files), "doc.txt", "folder");
		return files;
	}

	/** Taps the archive's row; the zip file screen opens with its "unzip all?" question. */
	private ZipFileActivity openArchive(FilesActivity files, String name) {
		clickRow(fileList(files), rowOf(fileList(files), name));
		return follow(files);
	}

	@Test
	public void eachSavedMethodZipsSoThatTheZipScreenUnzipsTheSameBytes() throws Exception {
		PreferenceHelper.setValue("password_method", "1");
		PreferenceHelper.setSecureValue("zip_password", "pw", home);
		// Each pass rebuilds the same files and zips them under a new name, arch1 to arch3, so the
		// passes do not collide.
		for (int method = 1; method <= 3; method++) {
			PreferenceHelper.setValue("zip_method", "" + method);
			FilesActivity files = filesWithWork();
			clickMenu(files, R.id.action_zip);
			answer(dialog(), "arch" + method);
			assertTrue(new File(filesDir(), "arch" + method + ".zip").isFile());

			ZipFileActivity zip = openArchive(files, "arch" + method + ".zip");
			assertEquals(5, fileList(zip).getAdapter().getCount());
			// The positive button answers the unzip-all question that the zip screen shows on
			// opening.
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// Method 1 unzips without a prompt. For methods 2 and 3, a wrong answer must leave the
			// screen open and only pw finishes it.
			if (method > 1) {
				AlertDialog password = dialog();
				assertEquals(text(R.string.dialog_msg_password_required), message(password));
				answer(password, "wrong");
				assertFalse(zip.isFinishing());
				answer(password, "pw");
			}
			assertTrue(zip.isFinishing());
			returnResult(files, zip);

			File out = new File(filesDir(), "arch" + method);
			assertEquals("document body", read(new File(out, "doc.txt")));
			assertEquals("deep body", read(new File(out, "folder/sub/deep.txt")));
			assertTrue(new File(out, "folder/empty").isDirectory());
			// After the result returns, the files screen selects the folder the archive was
			// unzipped into, named after the archive without .zip.
			assertEquals(rowOf(fileList(files), "arch" + method), fileList(files).getSelectedItemPosition());
		}
	}

	@Test
	public void methodAndPasswordAreAskedAndEmptyAnswersRefused() throws Exception {
		// With zip_method 0 the zip action first asks for a method, and item 2 of that list leads
		// to a password prompt. USE_COUNTER starts at 19, so this zip brings it to 20 and the
		// dialog also shown by the drawer's second row appears.
		PreferenceHelper.setValue("zip_method", "0");
		PreferenceHelper.setValue(Constants.USE_COUNTER, "19");
		FilesActivity files = filesWithWork();
		clickMenu(files, R.id.action_zip);
		shadowOf(dialog()).clickOnItem(2);
		idle();

		AlertDialog password = dialog();
		assertEquals(text(R.string.dialog_msg_password), message(password));
		// An empty password keeps its dialog open. An empty archive name instead ends the attempt
		// with a toast, so the zip action is started over from the method list.
		answer(password, "");
		assertTrue(password.isShowing());
		answer(password, "typed");

		AlertDialog name = dialog();
		answer(name, "");
		assertEquals("Invalid Zip file name. Please retry.", ShadowToast.getTextOfLatestToast());
		clickMenu(files, R.id.action_zip);
		shadowOf(dialog()).clickOnItem(2);
		idle();
		answer(dialog(), "typed");
		answer(dialog(), "secret");

		assertEquals("20", PreferenceHelper.getValue(Constants.USE_COUNTER));
		assertEquals("Enjoying iZip?", String.valueOf(shadowOf(dialog()).getTitle()));
		// The archive is named secret because the password is asked before the name, and typed is
		// the password that unzips it.
		ZipFileActivity zip = openArchive(files, "secret.zip");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		answer(dialog(), "typed");
		assertTrue(zip.isFinishing());
	}

	@Test
	public void aSavedPasswordMethodWithNoSavedPasswordAsksForOne() throws Exception {
		PreferenceHelper.setValue("zip_method", "3");
		PreferenceHelper.setValue("password_method", "1");
		FilesActivity files = filesWithWork();
		// With method 3 and password_method 1 saved but no zip_password stored, the zip action
		// asks for a password instead of going on without one.
		clickMenu(files, R.id.action_zip);
		assertEquals(text(R.string.dialog_msg_password), message(dialog()));
	}

	@Test
	public void anItemThatCannotBeAddedOrWrittenFailsTheZipAndTheAppend() throws Exception {
		PreferenceHelper.setValue("sorting_method", "2");
		write(new File(filesDir(), "a.txt"), "a");
		write(new File(filesDir(), "b.txt"), "b");
		new File(filesDir(), "links").mkdirs();
		// links/gone.txt is a dangling symbolic link whose target is never created, so the links
		// folder holds one item that cannot be read.
		Files.createSymbolicLink(new File(filesDir(), "links/gone.txt").toPath(), new File(filesDir(), "gone.txt").toPath());
		FilesActivity files = openFiles();
		select(fileList(files), "a.txt", "b.txt");
		// a.txt is deleted after being selected, so the first zip names an item that no longer
		// exists and must end in the zip-error dialog.
		new File(filesDir(), "a.txt").delete();
		clickMenu(files, R.id.action_zip);
		answer(dialog(), "unread");
		assertEquals(text(R.string.dialog_msg_zip_file_with_error), message(dialog()));

		select(fileList(files), "links");
		clickMenu(files, R.id.action_zip);
		answer(dialog(), "unwritten");
		assertEquals(text(R.string.dialog_msg_zip_file_with_error), message(dialog()));

		// Appending the links folder to Example.zip must show the append-error dialog. The
		// negative button declines the unzip-all question first.
		ZipFileActivity zip = openArchive(files, "Example.zip");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		clickMenu(zip, R.id.action_append);
		FileChooserActivity chooser = follow(zip);
		clickRow(chooserList(chooser), 0);
		select(chooserList(chooser), "links");
		done(chooser);
		returnResult(zip, chooser);
		assertEquals(text(R.string.dialog_msg_append_file_with_error), message(dialog()));
	}

	@Test
	public void selectedEntriesAloneAreUnzippedAndTheFolderHighlighted() {
		FilesActivity files = openFiles();
		ZipFileActivity zip = openArchive(files, "Example.zip");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Only readme.txt is selected, so it lands in a folder named after the archive while
		// Example/notes is never created.
		select(fileList(zip), "readme.txt");
		clickMenu(zip, R.id.action_unzip);
		returnResult(files, zip);

		assertTrue(new File(filesDir(), "Example/readme.txt").isFile());
		assertFalse(new File(filesDir(), "Example/notes").exists());
		assertEquals(rowOf(fileList(files), "Example"), fileList(files).getSelectedItemPosition());
	}

	@Test
	public void aFileThatIsNoZipShowsTheError() throws Exception {
		write(new File(filesDir(), "fake.zip"), "not a zip");
		ZipFileActivity zip = openArchive(openFiles(), "fake.zip");
		// The error is read as the first dialog shown. Its positive button must finish the zip
		// screen, since no archive was opened.
		AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Failed to open the selected file.", message(error));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(zip.isFinishing());
	}

	@Test
	public void appendAddsTheFilesPickedInTwoFolders() throws Exception {
		write(new File(filesDir(), "a.txt"), "a");
		write(new File(filesDir(), "sub/b.txt"), "b");
		FilesActivity files = openFiles();
		ZipFileActivity zip = openArchive(files, "Example.zip");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		int entries = fileList(zip).getAdapter().getCount();

		clickMenu(zip, R.id.action_append);
		FileChooserActivity chooser = follow(zip);
		// Done with nothing picked returns to the zip screen and shows the no-file-selected
		// dialog.
		done(chooser);
		returnResult(zip, chooser);
		assertEquals(text(R.string.dialog_msg_no_file_selected), message(dialog()));

		clickMenu(zip, R.id.action_append);
		chooser = follow(zip);
		clickRow(chooserList(chooser), 0);
		select(chooserList(chooser), "a.txt");
		// Picks a.txt, enters sub and picks b.txt there. Picks from both folders are kept, so the
		// append adds exactly two entries.
		clickRow(chooserList(chooser), rowOf(chooserList(chooser), "sub"));
		select(chooserList(chooser), "b.txt");
		done(chooser);
		returnResult(zip, chooser);

		assertEquals(entries + 2, fileList(zip).getAdapter().getCount());
		rowOf(fileList(zip), "a.txt");
		rowOf(fileList(zip), "b.txt");
	}
}
