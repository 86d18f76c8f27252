/*
 * Launches the home activity with the same MAIN plus LAUNCHER intent a launcher sends. It then
 * prints the application class, the home title, each home row's menu name and every entry of the
 * files directory. Nothing is asserted; the printed output shows what a first start leaves behind.
 */
package com.telvetec.izip;

import android.content.Intent;
import android.widget.ListView;

import com.telvetec.izip.shared.IconMenuItem;
import com.telvetec.izip.ui.HomeActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as the launcher does and prints the home screen and the files directory:
 * mvn -q test -Dtest=HomeLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLauncher {
	@Test
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
		// setup() runs the activity through create, start and resume, so files written during
		// start are already present when the directory is listed below.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

		System.out.println("Application: " + home.getApplication().getClass().getName());
		System.out.println("Home screen \"" + home.getTitle() + "\":");
		ListView list = (ListView) home.findViewById(R.id.homeListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + ((IconMenuItem) list.getAdapter().getItem(i)).getMenuName());
		}
		System.out.println("Files directory " + home.getFilesDir() + ":");
		for (String name : home.getFilesDir().list()) {
			File file = new File(home.getFilesDir(), name);
			// Folders are printed with a trailing slash, and files with their length in bytes.
			System.out.println("  " + name + (file.isDirectory() ? "/" : "  " + file.length() + " bytes"));
		}
	}
}
