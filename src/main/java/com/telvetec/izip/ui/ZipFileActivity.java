/*
 * Opens a zip archive named by Intent extras with Chilkat's CkZip, lists its entries, and extracts
 * all of them or only the selected ones, or appends files picked in FileChooserActivity. Right
 * after listing, onCreate offers to unzip everything. Extraction always passes through
 * checkAndExtractFile, which asks for and verifies a password when the archive is protected, then
 * extractFiles starts UnzipAsyncTask; on success the folder name goes back to the caller and the
 * activity finishes. Appending reads the picked files from the SharedData singleton, runs
 * AppendAsyncTask, and then reloads the entries into the adapter. The one ckZip handle is shared
 * by the UI thread and both background tasks.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chilkatsoft.CkZip;
import com.chilkatsoft.CkZipEntry;
import com.telvetec.izip.shared.ChilkatLib;
import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.SharedData;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izipapp.R;

import java.util.ArrayList;

public class ZipFileActivity extends CommonActivity {

	/**
	 * Request code for the file chooser, checked in onActivityResult.
	 */
	public static final int APPEND = 1;

	private String parentDir = "";
	private String fileName = "";

	/**
	 * Folder name written by unzip on the background thread and read in
	 * UnzipAsyncTask.onPostExecute.
	 */
	private String unzipPath = "";

	/**
	 * Opened once in onCreate; the decrypt password stored on it by isPasswordCorrect is what the
	 * later extraction uses.
	 */
	private CkZip ckZip;

	/**
	 * Item i stands for entry index i of ckZip, an order unzip depends on when it extracts
	 * selected items.
	 */
	private ArrayList<FileItem> fileItems;

	private TextView noFilesText;

	private FileListAdapter listAdapter;

	private ProgressBar busyIndicator;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zip_file_layout);

		initMoPub();
		trackView(getLocalClassName());

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.zip_file_action_layout);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		View view = actionBar.getCustomView();
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		Intent intent = getIntent();
		parentDir = intent.getExtras().getString(Constants.EXTRA_KEY_PARENT_DIR);
		fileName = intent.getExtras().getString(Constants.EXTRA_KEY_FILE_NAME);

		TextView titleText = (TextView)view.findViewById(R.id.textViewTitle);
		titleText.setText(fileName);

		ckZip = ChilkatLib.getCkZip();
		String zipFile = FileUtil.joinPath(parentDir, fileName);

		// On failure the dialog's OK closes the activity, but onCreate itself carries on with the
		// listing and prompt.
		if(!ckZip.OpenZip(zipFile)){
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setTitle(getResources().getString(R.string.dialog_title_error))
			.setMessage("Failed to open the selected file.")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ZipFileActivity.this.finish();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}

		// Verbose logging adds detail to lastErrorText, which is logged after checks, extraction
		// and append.
		ckZip.put_VerboseLogging(true);

		getFileList();

		noFilesText = (TextView)findViewById(R.id.textViewNoFiles);
		// An append that adds entries hides the message again.
		if(fileItems.size() == 0){
			noFilesText.setVisibility(View.VISIBLE);
		}

		ListView fileListView = (ListView)findViewById(R.id.filesListView);
		listAdapter = new FileListAdapter(this, fileItems, true); 
		fileListView.setAdapter(listAdapter);

		busyIndicator = (ProgressBar)findViewById(R.id.busyIndicator);

		// Shown on every create; OK takes the same path as the unzip menu item.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("")
		.setMessage(getResources().getString(R.string.dialog_msg_unzip_all))
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkAndExtractFile();
			}
		})
		.setNegativeButton(android.R.string.cancel, 
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				//Do nothing
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.zip_file, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean status = true;
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}else{
			if(id == R.id.action_unzip){
				checkAndExtractFile();
			}else if(id == R.id.action_append){
				Intent intent = new Intent(getApplicationContext(), FileChooserActivity.class);
				startActivityForResult(intent, APPEND);
			}
			// Handled items other than home still reach the superclass, whose answer is returned.
			status = super.onOptionsItemSelected(item);
		}

		return status;

	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	private boolean isPasswordProtected(){
		// Either the password-protect flag or a positive encryption setting marks the archive as
		// needing a password.
		boolean passwordProtected = ckZip.get_PasswordProtect();
		boolean encrypted   = ckZip.get_Encryption() > 0;
		String error = ckZip.lastErrorText();
		Log.d("log", error);

		if (passwordProtected || encrypted)
			return true;
		else 
			return false;

	}

	private boolean isPasswordCorrect(String password){
		// The password is kept on the shared ckZip, so a verified password stays set for the
		// extraction that follows.
		ckZip.put_DecryptPassword(password);
		return ckZip.VerifyPassword();
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {

		// The picked files come from SharedData, not from the result Intent.
		if (request == APPEND && response == RESULT_OK) {

			ArrayList<FileItem> selectedFiles = SharedData.getInstance().getSelectedFiles();

			if (selectedFiles == null || selectedFiles.size() == 0) {
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("")
				.setMessage(getResources().getString(R.string.dialog_msg_no_file_selected))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			else {
				// Shown here and hidden again in AppendAsyncTask.onPostExecute.
				busyIndicator.setVisibility(View.VISIBLE);

				new AppendAsyncTask().execute();
			}
		}

	}

	/**
	 * Builds a new list each call, so an existing adapter keeps the old list until it is refilled.
	 */
	private void getFileList(){

		boolean status  = true;

		fileItems = new ArrayList<FileItem>();

		int fileCount = ckZip.get_NumEntries();
		for(int i = 0; i < fileCount; i++){
			CkZipEntry zipEntry = ckZip.GetEntryByIndex(i);
			FileItem fileItem = new FileItem(zipEntry);
			fileItems.add(fileItem);
		}

		if(status == false){
			String error = ckZip.lastErrorText();
			Log.e("", error);
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setTitle(getResources().getString(R.string.dialog_title_error))
			.setMessage(error)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}
	}

	/**
	 * Counts selected items; zero means the whole archive is extracted.
	 */
	private int getSelectedCount(){

		int count = 0;
		for (FileItem item : fileItems) {
			if (item.isSelected())
				count++;
		}

		return count;
	}

	/**
	 * For a protected archive extraction starts only from the dialog's OK handler, once a password
	 * verifies; cancel extracts nothing.
	 */
	private void checkAndExtractFile() {

		if (isPasswordProtected()) {

			final EditText passwordText = new EditText(this);
			passwordText.setSingleLine(true);
			passwordText.requestFocus();
			passwordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(getResources().getString(R.string.dialog_msg_password_required));
			builder.setView(passwordText);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			final AlertDialog dialog = builder.create();

			dialog.show();

			// Replace the default click handling so the dialog stays open on a wrong password
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String password = passwordText.getText().toString();

					// An empty or wrong password clears the field and returns, leaving the dialog
					// open for another try.
					if (password == null || password.length() == 0 || !isPasswordCorrect(password)) {
						passwordText.setText("");
						Toast.makeText(ZipFileActivity.this, "Invalid password. Please retry.", Toast.LENGTH_LONG).show();
						return;
					}

					// The dialog is dismissed only after the password checks out.
					dialog.dismiss();

					extractFiles();
				}
			});

		}
		else {
			extractFiles();
		}

	}

	/**
	 * For example, 0 of 5 entries selected extracts all five, while 2 selected extracts only those
	 * two.
	 */
	private void extractFiles() {
		busyIndicator.setVisibility(View.VISIBLE);
		if(getSelectedCount() == 0) {
			new UnzipAsyncTask().execute(new Boolean[]{true});
		}
		else {
			//Extract selected files
			new UnzipAsyncTask().execute(new Boolean[]{false});
		}
	}

	private boolean unzip(boolean all){

		boolean status = true;

		// The target folder is the archive name up to its last dot, e.g. "photos.zip" gives
		// "photos" and "a.b.zip" gives "a.b", joined under parentDir.
		int lastIndex = fileName.lastIndexOf('.');
		unzipPath = fileName.substring(0, lastIndex);

		String unzipFullPath = FileUtil.joinPath(parentDir, unzipPath);

		if(all){
			status = ckZip.Extract(unzipFullPath); 
		}else{
			// index follows fileItems in step with the entry indexes; a failed entry marks the
			// result false but the loop goes on to the rest.
			int index = 0;
			for(FileItem fileItem : fileItems){
				if(fileItem.isSelected()){
					CkZipEntry ckZipEntry = ckZip.GetEntryByIndex(index);
					if(!ckZip.ExtractOne(ckZipEntry, unzipFullPath))
						status = false;
				}
				index++;
			}
		}

		String error = ckZip.lastErrorText();
		Log.d("log", error);

		return status;
	}

	/**
	 * Runs on a background thread; each picked item is appended with its own parent as the base
	 * folder and recursion on, then WriteZip saves the archive, and any failure makes the result
	 * false without stopping the rest.
	 */
	private boolean append() {
		boolean status = true;
		ckZip.put_TempDir(parentDir);
		ArrayList<FileItem> files = SharedData.getInstance().getSelectedFiles();
		for(FileItem item : files){
			ckZip.put_AppendFromDir(item.getParentPath());
			Log.d("path =", item.getAbsolutePath());
			if(!ckZip.AppendFiles(item.getAbsolutePath(), true))
				status = false;
		}

		if(!ckZip.WriteZip())
			status = false;
		String error = ckZip.lastErrorText();
		Log.e("error", error);

		return status;
	}

	/**
	 * The entry list is reloaded after the append whether it succeeded or not.
	 */
	private class AppendAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void ... params) {
			return append();
		}

		@Override
		protected void onPostExecute(Boolean status) {

			if (status){
				Toast.makeText(ZipFileActivity.this, "Files are appended successfully", Toast.LENGTH_SHORT).show();
			}
			else {
				new AlertDialog.Builder(ZipFileActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getResources().getString(R.string.dialog_title_error))
				.setMessage(getResources().getString(R.string.dialog_msg_append_file_with_error))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
			}

			// The adapter is emptied and refilled because getFileList replaced the list it was
			// holding.
			getFileList();
			listAdapter.clear();
			listAdapter.addAll(fileItems);
			listAdapter.notifyDataSetChanged();
			// Hides the empty message once entries exist.
			if(fileItems.size() != 0)
				noFilesText.setVisibility(View.INVISIBLE);

			busyIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * params[0] is true to extract every entry and false for only the selected ones.
	 */
	private class UnzipAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean ... params) {
			return unzip(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean status) {
			if(status){
				Toast.makeText(ZipFileActivity.this, "Files are extracted successfully", Toast.LENGTH_SHORT).show();
				Intent resultIntent = new Intent();
				resultIntent.putExtra(Constants.EXTRA_KEY_UNZIPPED, unzipPath);
				// Constants.RESULT_OK and the "unzipped_path" extra, the folder name relative to
				// parentDir, are what the caller receives after a successful extraction.
				setResult(Constants.RESULT_OK, resultIntent);				
				// Only success closes the activity; on failure it stays open with an error dialog.
				finish();
			}
			else {
				new AlertDialog.Builder(ZipFileActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getResources().getString(R.string.dialog_title_error))
				.setMessage(getResources().getString(R.string.dialog_msg_unzip_file_with_error))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
			}

			busyIndicator.setVisibility(View.INVISIBLE);
		}
	}

}
