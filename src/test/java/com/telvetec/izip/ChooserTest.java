/*
 * Drives the folder chooser from the Files screen. A selection of one file and one folder is sent
 * to the dest folder by Save or Move, and the chooser's result is handed back. The tests then
 * check the disk, the toast or dialog, and the refreshed list. The last test walks the Back button
 * from a nested folder up to the two roots.
 */
package com.telvetec.izip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.telvetec.izip.ui.FilesActivity;
import com.telvetec.izip.ui.FolderChooserActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ChooserTest extends AppTestBase {

	private FolderChooserActivity chooseDest(FilesActivity files, int action) throws Exception {
		clickMenu(files, action);
		FolderChooserActivity chooser = follow(files);
		// Row 0 of the root list is Files; the row named dest then opens that folder.
		clickRow(chooserList(chooser), 0);
		clickRow(chooserList(chooser), rowOf(chooserList(chooser), "dest"));
		return chooser;
	}

	private FilesActivity filesWithSelection() throws Exception {
		write(new File(filesDir(), "a.txt"), "a");
		write(new File(filesDir(), "tree/b.txt"), "b");
		new File(filesDir(), "dest").mkdirs();
		FilesActivity files = openFiles();
		// Only a.txt and tree are ticked among the folder's entries, and tree brings its b.txt
		// along.
		select(fileList(files), "a.txt", "tree");
		return files;
	}

	@Test
	public void saveToCopiesTheSelectionIntoTheChosenFolder() throws Exception {
		FilesActivity files = filesWithSelection();
		FolderChooserActivity chooser = chooseDest(files, R.id.action_save);
		done(chooser);
		returnResult(files, chooser);

		File dest = new File(filesDir(), "dest");
		assertEquals("The selected files are saved to " + dest.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertEquals("b", read(new File(dest, "tree/b.txt")));
		assertEquals("a", read(new File(dest, "a.txt")));
		// Saving copies, so the source stays.
		assertTrue(new File(filesDir(), "a.txt").exists());
	}

	@Test
	public void moveToMovesTheSelectionAndRefreshes() throws Exception {
		FilesActivity files = filesWithSelection();
		FolderChooserActivity chooser = chooseDest(files, R.id.action_move);
		done(chooser);
		returnResult(files, chooser);

		assertEquals("b", read(new File(filesDir(), "dest/tree/b.txt")));
		assertFalse(new File(filesDir(), "tree").exists());
		assertEquals("The selected files are moved to " + new File(filesDir(), "dest").getAbsolutePath(),
				ShadowToast.getTextOfLatestToast());
		// After the move, the Files folder holds dest, Example.zip and imports, which gives three
		// rows.
		assertEquals(3, fileList(files).getAdapter().getCount());
	}

	@Test
	public void aFailedCopyShowsItsDialog() throws Exception {
		FilesActivity files = filesWithSelection();
		FolderChooserActivity chooser = chooseDest(files, R.id.action_save);
		// Removing a.txt after it was ticked makes the copy fail when Done is pressed.
		new File(filesDir(), "a.txt").delete();
		done(chooser);
		returnResult(files, chooser);
		assertEquals(text(R.string.dialog_msg_save_file_with_error), message(dialog()));
	}

	@Test
	public void backClimbsOneFolderAndThenReturnsToTheRoots() throws Exception {
		new File(filesDir(), "dest/inner").mkdirs();
		FilesActivity files = filesWithSelection();
		FolderChooserActivity chooser = chooseDest(files, R.id.action_save);
		// dest holds only inner, so row 0 opens it.
		clickRow(chooserList(chooser), 0);
		Button back = (Button) chooser.getActionBar().getCustomView().findViewById(R.id.buttonBack);
		assertEquals("\u3008 inner", back.getText().toString());

		back.performClick();
		assertEquals("\u3008 dest", back.getText().toString());
		back.performClick();
		assertEquals("\u3008 Files", back.getText().toString());
		rowOf(chooserList(chooser), "dest");
		back.performClick();
		// At the roots, Back is hidden and the list shows the two root rows.
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals(2, chooserList(chooser).getAdapter().getCount());
	}
}
