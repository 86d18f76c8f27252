/*
 * Exercises the zip settings screen opened from the first right-drawer row. Radio choices and the
 * default password are saved only when Done is pressed, and Cancel saves nothing. Done with a
 * password choice but an empty default password is refused with a dialog. A choice also survives
 * recreation of the activity. Results are read back through PreferenceHelper, where an unset key
 * reads as an empty string.
 */
package com.telvetec.izip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.ui.ZipSettingsActivity;
import com.telvetec.izipapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {

	private ZipSettingsActivity openSettings() {
		clickRow((ListView) home.findViewById(R.id.navigation_drawer_right), 0);
		return follow(home);
	}

	/**
	 * Done and Cancel live in the action bar's custom view rather than the content layout, so they
	 * are looked up there. idle() then runs whatever the click posted.
	 */
	private static void click(ZipSettingsActivity settings, int buttonId) {
		settings.getActionBar().getCustomView().findViewById(buttonId).performClick();
		idle();
	}

	@Test
	public void doneSavesTheMethodsAndTheEncryptedPassword() {
		ZipSettingsActivity settings = openSettings();
		((RadioButton) settings.findViewById(R.id.radio4)).performClick();
		((RadioButton) settings.findViewById(R.id.radio6)).performClick();
		((EditText) settings.findViewById(R.id.textDefaultPassword)).setText("s3cret");
		click(settings, R.id.buttonDone);

		assertTrue(settings.isFinishing());
		// radio4 is saved as zip_method 3 and radio6 as password_method 1. The stored zip_password
		// must differ from the typed text, yet a reopened screen shows s3cret again, so the stored
		// form can be turned back into the original.
		assertEquals("3", PreferenceHelper.getValue("zip_method"));
		assertEquals("1", PreferenceHelper.getValue("password_method"));
		assertNotEquals("s3cret", PreferenceHelper.getValue("zip_password"));
		assertEquals("s3cret", ((EditText) openSettings().findViewById(R.id.textDefaultPassword)).getText().toString());
	}

	@Test
	public void cancelDiscardsTheChoices() {
		ZipSettingsActivity settings = openSettings();
		((RadioButton) settings.findViewById(R.id.radio1)).performClick();
		click(settings, R.id.buttonCancel);

		assertTrue(settings.isFinishing());
		assertEquals("", PreferenceHelper.getValue("zip_method"));
		// With nothing saved, a fresh settings screen preselects radio2.
		assertTrue(((RadioButton) openSettings().findViewById(R.id.radio2)).isChecked());
	}

	@Test
	public void usingAnEmptyDefaultPasswordIsRefused() {
		ZipSettingsActivity settings = openSettings();
		((RadioButton) settings.findViewById(R.id.radio6)).performClick();
		click(settings, R.id.buttonDone);

		assertEquals(text(R.string.dialog_msg_default_password), message(dialog()));
		assertFalse(settings.isFinishing());
		assertEquals("", PreferenceHelper.getValue("password_method"));
	}

	@Test
	public void aChoiceMadeBeforeTheScreenIsRecreatedIsSaved() {
		clickRow((ListView) home.findViewById(R.id.navigation_drawer_right), 0);
		ActivityController<ZipSettingsActivity> settings = Robolectric.buildActivity(ZipSettingsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		((RadioButton) settings.get().findViewById(R.id.radio4)).performClick();
		// recreate() destroys the activity and rebuilds it from its saved state. The radio4 click
		// must carry over to the new instance, which Done then saves.
		settings.recreate();
		click(settings.get(), R.id.buttonDone);

		assertEquals("3", PreferenceHelper.getValue("zip_method"));
	}
}
