/*
 * Opens files from the files screen and checks which viewer each type reaches: images, text and
 * code, PDFs, video, audio, APKs and unknown types. With sorting_method 2, the tests expect
 * a-named files before b-named ones when a viewer steps with next and previous. Toasts report
 * reaching the first or last item of a kind. Sharing is checked on the intent wrapped in
 * EXTRA_INTENT: files-directory items go out as content URIs, and external-storage files as file
 * URIs with their MIME type.
 */
package com.telvetec.izip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.telvetec.izip.ui.AudioViewActivity;
import com.telvetec.izip.ui.FilesActivity;
import com.telvetec.izip.ui.ImageViewActivity;
import com.telvetec.izip.ui.PDFDocumentViewActivity;
import com.telvetec.izip.ui.TextFileViewActivity;
import com.telvetec.izip.ui.VideoViewActivity;
import com.telvetec.izip.ui.WebDocumentViewActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ViewerTest extends AppTestBase {

	/**
	 * A minimal PDF written as text: a catalog, a page tree with Count 2 and two page objects,
	 * with no cross-reference table. It must still open without the failure dialog.
	 */
	private static final String TWO_PAGES = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
			+ "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
			+ "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
			+ "trailer << /Root 1 0 R >>\n%%EOF\n";

	/**
	 * Finds the row by file name rather than by index, so row order and extra folders such as
	 * imports do not matter. The result type comes from the variable it is assigned to.
	 */
	private <T extends Activity> T tap(FilesActivity files, String name) {
		ListView list = fileList(files);
		clickRow(list, rowOf(list, name));
		return follow(files);
	}

	private static String title(Activity viewer) {
		return titleOf(viewer);
	}

	/**
	 * Writes a blank square PNG of width by width pixels whatever the extension, so b.jpg holds
	 * PNG data too.
	 */
	private static void picture(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Triggers the share menu item and unwraps the intent placed in the started intent's
	 * EXTRA_INTENT.
	 */
	private static Intent shared(Activity viewer) {
		clickMenu(viewer, R.id.action_share);
		return shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void imageIsSampledDownWalksThePicturesAndShares() throws Exception {
		com.telvetec.izip.shared.PreferenceHelper.setValue("sorting_method", "2");
		picture(new File(filesDir(), "a.png"), 2048);
		picture(new File(filesDir(), "b.jpg"), 64);
		ImageViewActivity viewer = tap(openFiles(), "a.png");
		Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		// Only requires the shown bitmap to be narrower than 2048; no exact sample size is fixed.
		assertTrue(shown.getWidth() < 2048);

		// On a.png, previous gives the first-image toast and next moves to b.jpg, whose name
		// becomes the title. A further next gives the last-image toast.
		clickMenu(viewer, R.id.action_previous);
		assertEquals("You have reached the first image.", ShadowToast.getTextOfLatestToast());
		clickMenu(viewer, R.id.action_next);
		assertEquals("b.jpg", title(viewer));
		clickMenu(viewer, R.id.action_next);
		assertEquals("You have reached the last image.", ShadowToast.getTextOfLatestToast());
		Uri uri = shared(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// Print is only clicked, so the test passes as long as the click does not throw.
		clickMenu(viewer, R.id.action_print);
	}

	@Test
	public void sdCardFilesAreSharedAsFilesWithTheirType() throws Exception {
		// Mounting storage lets the Photos row (index 2) open DCIM, where c.png, d.pdf and e.html
		// are written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		picture(new File(dcim, "c.png"), 32);
		write(new File(dcim, "d.pdf"), TWO_PAGES);
		write(new File(dcim, "e.html"), "<p>e</p>");
		clickRow((ListView) home.findViewById(R.id.homeListView), 2);
		FilesActivity photos = follow(home);
		ImageViewActivity viewer = tap(photos, "c.png");
		Uri uri = shared(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
		// Files outside the app's own directory are shared as file URIs, unlike a.png in the test
		// above, which goes out as a content URI.
		assertEquals("file", uri.getScheme());
		assertEquals("application/pdf", shared(tap(photos, "d.pdf")).getType());
		assertEquals("text/html", shared(tap(photos, "e.html")).getType());
	}

	@Test
	public void previousStaysPutWhenTheOpenedFileIsGoneFromItsFolder() throws Exception {
		// Each pair holds a file name and the word its viewer's first-item toast uses. Both .txt
		// and .pdf use file.
		String[][] opened = {{"a.png", "image"}, {"a.txt", "file"}, {"a.pdf", "file"}, {"a.mp4", "video"}, {"a.mp3", "audio"}};
		for (String[] file : opened)
			write(new File(filesDir(), file[0]), "x");
		FilesActivity files = openFiles();
		for (String[] file : opened) {
			clickRow(fileList(files), rowOf(fileList(files), file[0]));
			// The file is deleted after its row is clicked but before the viewer is built. The
			// viewer therefore cannot find it among its folder's files, and previous must still
			// report the first item.
			new File(filesDir(), file[0]).delete();
			Activity viewer = follow(files);
			clickMenu(viewer, R.id.action_previous);
			assertEquals("You have reached the first " + file[1] + ".", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void textAndCodeFilesOpenInTheWebViewAndWalk() throws Exception {
		com.telvetec.izip.shared.PreferenceHelper.setValue("sorting_method", "2");
		write(new File(filesDir(), "a.txt"), "text");
		write(new File(filesDir(), "b.java"), "class B {}");
		WebDocumentViewActivity viewer = tap(openFiles(), "a.txt");
		WebView web = (WebView) viewer.findViewById(R.id.webView);
		assertEquals("file:///" + new File(filesDir(), "a.txt").getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
		clickMenu(viewer, R.id.action_next);
		assertEquals("b.java", title(viewer));
		clickMenu(viewer, R.id.action_next);
		assertEquals("You have reached the last file.", ShadowToast.getTextOfLatestToast());
		assertEquals("content", ((Uri) shared(viewer).getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
	}

	@Test
	public void pdfLoadsItsPagesAndOtherFilesShowTheFailure() throws Exception {
		com.telvetec.izip.shared.PreferenceHelper.setValue("sorting_method", "2");
		write(new File(filesDir(), "a.pdf"), TWO_PAGES);
		// b.pdf has a header and an end marker but no objects, and c.pdf is not a PDF at all; both
		// must end in the failed-open dialog.
		write(new File(filesDir(), "b.pdf"), "%PDF-1.4\n%%EOF\n");
		write(new File(filesDir(), "c.pdf"), "plain text");
		FilesActivity files = openFiles();
		PDFDocumentViewActivity viewer = tap(files, "a.pdf");
		idle();
		// No dialog at all means the two-page file opened. Previous on it then gives the
		// first-file toast.
		assertNull(ShadowDialog.getLatestDialog());
		clickMenu(viewer, R.id.action_previous);
		assertEquals("You have reached the first file.", ShadowToast.getTextOfLatestToast());

		tap(files, "b.pdf");
		assertEquals(text(R.string.dialog_msg_failed_open_pdf), message(dialog()));
		// The reset clears the b.pdf dialog so the next check reads the dialog shown for c.pdf.
		ShadowDialog.reset();
		tap(files, "c.pdf");
		assertEquals(text(R.string.dialog_msg_failed_open_pdf), message(dialog()));
	}

	@Test
	public void videoAndMusicPlayTheirFilesAndWalk() throws Exception {
		write(new File(filesDir(), "clip.mp4"), "video");
		write(new File(filesDir(), "song.mp3"), "audio");
		FilesActivity files = openFiles();
		VideoViewActivity video = tap(files, "clip.mp4");
		VideoView videoView = (VideoView) video.findViewById(R.id.videoView);
		assertEquals(new File(filesDir(), "clip.mp4").getAbsolutePath(), shadowOf(videoView).getVideoPath());
		// The video plays as soon as its viewer opens. With only one video present, next reports
		// the last video.
		assertTrue(videoView.isPlaying());
		clickMenu(video, R.id.action_next);
		assertEquals("You have reached the last video.", ShadowToast.getTextOfLatestToast());

		AudioViewActivity audio = tap(files, "song.mp3");
		VideoView player = (VideoView) audio.findViewById(R.id.videoView);
		assertEquals(new File(filesDir(), "song.mp3").getAbsolutePath(), shadowOf(player).getVideoPath());
		clickMenu(audio, R.id.action_previous);
		assertEquals("You have reached the first audio.", ShadowToast.getTextOfLatestToast());
		assertEquals("audio/*", shared(audio).getType());
	}

	@Test
	public void apkGoesToTheInstallerAndUnknownTypesToOpenIn() throws Exception {
		write(new File(filesDir(), "app.apk"), "apk");
		write(new File(filesDir(), "data.xyz"), "?");
		FilesActivity files = openFiles();
		clickRow(fileList(files), rowOf(fileList(files), "app.apk"));
		Intent install = shadowOf(files).getNextStartedActivity();
		// An APK opens no viewer; the started intent targets the platform package installer's
		// package.
		assertEquals("com.android.packageinstaller", install.getComponent().getPackageName());

		clickRow(fileList(files), rowOf(fileList(files), "data.xyz"));
		// An extension that no viewer handles ends in the no-other-app dialog.
		assertEquals(text(R.string.dialog_msg_no_other_app_can_open), message(dialog()));
	}

	@Test
	public void textFileViewShowsTheFileOfItsExtra() throws Exception {
		File notes = write(new File(filesDir(), "notes.txt"), "line one\nline two");
		// The text viewer is built directly from a full_path extra. Its EditText ends every line
		// with a newline, so the expected text gains a trailing one.
		Intent intent = new Intent(home, TextFileViewActivity.class).putExtra("full_path", notes.getAbsolutePath());
		TextFileViewActivity viewer = Robolectric.buildActivity(TextFileViewActivity.class, intent).setup().get();
		assertEquals("line one\nline two\n", ((EditText) viewer.findViewById(R.id.textView)).getText().toString());
	}
}
