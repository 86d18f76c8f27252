/*
 * Base for end-to-end Robolectric tests; each test starts from a fresh HomeActivity. The helpers
 * act as the user by clicking rows, menu items, check boxes and dialog buttons, then idle the main
 * looper so posted work completes before assertions. Screens are chained by reading the intent an
 * activity started and building that activity from it, and returnResult hands results back.
 */
package com.telvetec.izip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.ui.FilesActivity;
import com.telvetec.izip.ui.HomeActivity;
import com.telvetec.izipapp.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the app at HomeActivity and follows its screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected HomeActivity home;

	@Before
	public void startHome() throws Exception {
		// A new process starts with no cached preferences and no cached file provider roots.
		java.lang.reflect.Field cached = PreferenceHelper.class.getDeclaredField("sharedPreferences");
		// Setting these static caches to null or empty makes their next use in this test build
		// them from this test's application.
		cached.setAccessible(true);
		cached.set(null, null);
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		// doInBackground now runs on the calling thread; idle() then delivers what the task posted
		// to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume, so its views exist for the
		// tests.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	protected File filesDir() {
		return home.getFilesDir();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that `from` asked for last, with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk the
		// started activities in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		return (T) start(next);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the finished child's result back to the parent. */
	protected static void returnResult(Activity parent, Activity child) {
		// The parent must have started the child for a result, and the child must already have set
		// its result, before this runs.
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	protected static void clickRow(ListView list, int position) {
		// The row view is built fresh from the adapter and passed along only so the click listener
		// receives a view.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		idle();
	}

	protected static int rowOf(AdapterView<? extends ListAdapter> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Assumes every adapter item is a FileItem. A missing name throws, so tests also call
			// this just to assert that a row is listed.
			if (((FileItem) list.getAdapter().getItem(i)).getName().equals(name))
				return i;
		}
		throw new AssertionError(name + " not listed");
	}

	/** Ticks the rows' check boxes, as in edit mode. */
	protected static void select(ListView list, String... names) {
		for (String name : names) {
			int position = rowOf(list, name);
			((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBoxFile)).performClick();
		}
	}

	protected static ListView fileList(Activity activity) {
		return (ListView) activity.findViewById(R.id.filesListView);
	}

	protected static void clickMenu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	protected static AlertDialog dialog() {
		// Idles first so that a dialog posted by pending work is shown before the latest one is
		// fetched.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Types into the dialog's text field and presses OK. */
	protected static void answer(AlertDialog dialog, String text) {
		((android.widget.EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected String text(int id) {
		return home.getString(id);
	}

	/** Files, as the home screen opens it. */
	protected FilesActivity openFiles() {
		clickRow((ListView) home.findViewById(R.id.homeListView), 0);
		return follow(home);
	}

	protected static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	protected static String titleOf(Activity activity) {
		return String.valueOf(((android.widget.TextView) activity.getActionBar().getCustomView()
				.findViewById(R.id.textViewTitle)).getText());
	}

	protected static ListView chooserList(Activity chooser) {
		idle();
		// After idling, the container holds the current fragment's ListView as its first child.
		return (ListView) ((android.view.ViewGroup) chooser.findViewById(R.id.container)).getChildAt(0);
	}

	protected static void done(Activity chooser) {
		View done = chooser.getActionBar().getCustomView().findViewById(R.id.buttonDone);
		done.performClick();
		idle();
	}
}
