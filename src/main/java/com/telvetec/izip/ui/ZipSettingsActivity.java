/*
 * Lets the user pick one of four zip methods, one of two password methods and a default password,
 * and writes them to preferences only when Done is pressed. onCreate loads the stored values into
 * tmpZipMethod and tmpPasswordMethod, or the saved instance values after recreation, and checks
 * the matching radios. onRadioButtonClicked updates those fields as the user picks, and
 * onSaveInstanceState carries them across recreation. saveSettings checks that a default password
 * is present when one is required, then persists the values and finishes. Cancel only finishes, so
 * nothing picked here is written.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izipapp.R;

public class ZipSettingsActivity extends CommonActivity {
	private ProgressBar busyIndicator;
	Button cancelButton, doneButton;
	/**
	 * Pending choices; they reach preferences only through saveSettings.
	 */
	int tmpZipMethod, tmpPasswordMethod;
	String tmpPassword = "";
	EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_izip_settings_layout);

		initMoPub();

		trackView(getLocalClassName());


		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		

		LayoutInflater inflator = LayoutInflater.from(this);

		// Cancel and Done live in this custom action bar view, so they are looked up in v rather
		// than in the content layout.
		View v = inflator.inflate(R.layout.settings_action_bar, null);
		actionBar.setCustomView(v);

		cancelButton = (Button) v.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZipSettingsActivity.this.finish();
			}
		});

		doneButton = (Button) v.findViewById(R.id.buttonDone);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSettings();
			}

		});
		
		//load tmp settings from preferences
		int zipMethod = Constants.ZIP_METHOD_NO_PASSWORD;//default
		try {
			// A missing or non-numeric stored value makes parseInt throw NumberFormatException,
			// which leaves the default in place.
			zipMethod = Integer.parseInt(PreferenceHelper.getValue(Constants.ZIP_METHOD_KEY));
		} catch (NumberFormatException e) {}
		// A screen recreated before Done keeps the choices made on it, as its radios do.
		tmpZipMethod = savedInstanceState == null ? zipMethod : savedInstanceState.getInt("tmp_zip_method");
		// A value that matches no case leaves every zip radio unchecked, while tmpZipMethod still
		// holds that value.
		switch (tmpZipMethod){
		case Constants.ZIP_METHOD_PROMPT:
			RadioButton radio1 = (RadioButton)this.findViewById(R.id.radio1);
			radio1.setChecked(true);
			break;
		case Constants.ZIP_METHOD_NO_PASSWORD:
			RadioButton radio2 = (RadioButton)this.findViewById(R.id.radio2);
			radio2.setChecked(true);
			break;
		case Constants.ZIP_METHOD_PASSWORD_PLAIN:
			RadioButton radio3 = (RadioButton)this.findViewById(R.id.radio3);
			radio3.setChecked(true);
			break;
		case Constants.ZIP_METHOD_PASSWORD_ENCRYPT:
			RadioButton radio4 = (RadioButton)this.findViewById(R.id.radio4);
			radio4.setChecked(true);
			break;
		}

		int passwordMethod = Constants.ZIP_PASSWORD_PROMPT;//default
		try {
			passwordMethod = Integer.parseInt(PreferenceHelper.getValue(Constants.PASSWORD_METHOD_KEY));
		} catch (NumberFormatException e) {}
		// Restored the same way as tmpZipMethod, under the key written in onSaveInstanceState.
		tmpPasswordMethod = savedInstanceState == null ? passwordMethod : savedInstanceState.getInt("tmp_password_method");
		switch (tmpPasswordMethod){
		case Constants.ZIP_PASSWORD_PROMPT:
			RadioButton radio5 = (RadioButton)this.findViewById(R.id.radio5);
			radio5.setChecked(true);
			break;
		case Constants.ZIP_DEFAULT_PASSWORD:
			RadioButton radio6 = (RadioButton)this.findViewById(R.id.radio6);
			radio6.setChecked(true);
			break;
		}
		
		//tmp password
		String storedPassword = PreferenceHelper.getSecureValue(Constants.ZIP_PASSWORD_KEY, this);
		// The stored password is shown whatever the password method is.
		password = (EditText)this.findViewById(R.id.textDefaultPassword);
		password.setText(storedPassword);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putInt("tmp_zip_method", tmpZipMethod);
		outState.putInt("tmp_password_method", tmpPasswordMethod);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	public void goBack() {

	}

	public void saveSettings() {
		tmpPassword = password.getText().toString();
		// Done is blocked when the default-password option is chosen but the field is empty.
		// Nothing is saved, the screen stays open, and OK returns focus to the field.
		if ((tmpPasswordMethod == Constants.ZIP_DEFAULT_PASSWORD) && (tmpPassword == null || tmpPassword.equals("") ) ){
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(getResources().getString(R.string.dialog_title_info))
                    .setMessage(getResources().getString(R.string.dialog_msg_default_password))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            password.requestFocus();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
		}
		else {
		
			//save choices
			PreferenceHelper.setValue(Constants.ZIP_METHOD_KEY, ""+tmpZipMethod);
			// Both methods are stored as decimal strings, which is why onCreate parses them with
			// parseInt.
			PreferenceHelper.setValue(Constants.PASSWORD_METHOD_KEY, ""+tmpPasswordMethod);
			//save password
			if (tmpPasswordMethod == Constants.ZIP_DEFAULT_PASSWORD){
				// Only the default-password mode writes the field. In prompt mode the previously
				// stored password is left as it was.
				PreferenceHelper.setSecureValue(Constants.ZIP_PASSWORD_KEY, tmpPassword, this);
			}
			//pop stack
			finish();
		}
	}
	
	/**
	 * Maps the clicked radio's id to a pending value. Events for a radio that is now unchecked
	 * change nothing, so only the newly selected radio in a group sets the field.
	 */
	public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        int id = view.getId();
        if (id == R.id.radio1) {
            if (checked)
            	tmpZipMethod = Constants.ZIP_METHOD_PROMPT;
        } else if (id == R.id.radio2) {
            if (checked)
            	tmpZipMethod = Constants.ZIP_METHOD_NO_PASSWORD;
        } else if (id == R.id.radio3) {
            if (checked)
            	tmpZipMethod = Constants.ZIP_METHOD_PASSWORD_PLAIN;
        } else if (id == R.id.radio4) {
            if (checked)
            	tmpZipMethod = Constants.ZIP_METHOD_PASSWORD_ENCRYPT;
        } else if (id == R.id.radio5) {
            if (checked)
            	tmpPasswordMethod = Constants.ZIP_PASSWORD_PROMPT;
        } else if (id == R.id.radio6) {
            if (checked){
            	tmpPasswordMethod = Constants.ZIP_DEFAULT_PASSWORD;
            	password.requestFocus();//pop up keyboard
            }
        }
    }

}
