/*
 * Drives a modal folder picker. A root list offers the app's private files directory or external
 * storage, and each folder tapped after that opens in a new FolderChooserFragment that is pushed
 * onto a stack and swapped into the container. Whenever the stack is non-empty, its top is the
 * folder on screen, so Back pops it and Done returns its path. The custom action bar's Back and
 * Done buttons are hidden while the root list shows and become visible once a folder is open.
 * Cancel finishes without calling setResult.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izipapp.R;

import java.util.Stack;

/**
 * Lets the user browse into a folder, starting from the app files or the SD card, and returns the chosen path.
 */
public class FolderChooserActivity extends Activity implements FolderChooserFragment.OnFragmentInteractionListener,
		FolderChooserRootFragment.OnFragmentInteractionListener {

	/**
	 * Prefix for the back button label, followed by a space and the name of the current level.
	 */
	public static final String BACK_BRACKET = "\u3008";

	Button backButton;
	Button cancelButton;
	Button doneButton;
	FragmentManager fragmentManager;

	/**
	 * One entry per folder level opened below the root list; it is empty while the root list is
	 * shown.
	 */
	private Stack<FolderChooserFragment> fragments;

	/**
	 * Label for depth one, either "Files" or "SD Card"; goBack reuses it at that depth instead of
	 * the folder's path element.
	 */
	String backTitle;
	String titleText;

	private ProgressBar busyIndicator;
	private FolderChooserRootFragment rootFragment;

	public FolderChooserActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_chooser_layout);

		fragments = new Stack<FolderChooserFragment>();

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		titleText = getIntent().getStringExtra(Constants.EXTRA_KEY_FOLDER_CHOOSER_TITLE);

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View customBar = layoutInflater.inflate(R.layout.modal_action_bar, null);

		actionBar.setCustomView(customBar);

		TextView title = (TextView) customBar.findViewById(R.id.title);
		title.setText(titleText);

		cancelButton = (Button) customBar.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});

		doneButton = (Button) customBar.findViewById(R.id.buttonDone);
		backButton = (Button) customBar.findViewById(R.id.buttonBack);
		doneButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);

		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				selectPath();
			}

		});

		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				goBack();
			}

		});

		busyIndicator = (ProgressBar) findViewById(R.id.busyIndicator);

		rootFragment = FolderChooserRootFragment.newInstance();
		fragmentManager = getFragmentManager();
		// The root list is shown directly and never pushed, so the stack stays empty and goBack
		// treats an empty stack as being back at the root.
		fragmentManager.beginTransaction().replace(R.id.container, rootFragment).commit();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRootFragmentSelectedItem(int position) {
		FolderChooserFragment newFragment;
		// Position 0 maps to the app's internal files directory, and any other position maps to
		// external storage.
		if (position == 0) {
			newFragment = FolderChooserFragment.newInstance(getFilesDir().getAbsolutePath());
			backTitle = "Files";
		} else {
			newFragment = FolderChooserFragment.newInstance(Environment.getExternalStorageDirectory().getAbsolutePath());
			backTitle = "SD Card";
		}

		fragments.push(newFragment);
		fragmentManager.beginTransaction().replace(R.id.container, newFragment).commit();
		backButton.setText(BACK_BRACKET + " " + backTitle);
		backButton.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFragmentSelectedItem(int position) {
		// The position indexes the fileItems of the fragment on top of the stack.
		FolderChooserFragment currentFragment = fragments.peek();
		FileItem selectedItem = currentFragment.fileItems.get(position);

		FolderChooserFragment newFragment = FolderChooserFragment.newInstance(selectedItem.getAbsolutePath());
		fragments.push(newFragment);
		fragmentManager.beginTransaction().replace(R.id.container, newFragment).commit();
		// The label becomes the last path element of the folder just opened, as computed by
		// FileUtil, which keeps it in step with what goBack sets at depths above one.
		backButton.setText(BACK_BRACKET + " " + FileUtil.getLastPathElement(newFragment.path));
	}

	/**
	 * Precondition: the stack is non-empty, because pop on an empty Stack throws
	 * EmptyStackException. The back button is only visible while at least one folder is open.
	 */
	public void goBack() {
		fragments.pop();

		// Popping the last folder returns to the root list and hides Back and Done again.
		if (fragments.isEmpty()) {
			fragmentManager.beginTransaction().replace(R.id.container, rootFragment).commit();
			backButton.setVisibility(View.INVISIBLE);
			doneButton.setVisibility(View.INVISIBLE);
		} else {
			FolderChooserFragment oldFragment = fragments.peek();

			fragmentManager.beginTransaction().replace(R.id.container, oldFragment).commit();

			// Depth one is a root folder, so the label reuses backTitle, matching what
			// onRootFragmentSelectedItem set.
			if (fragments.size() == 1) {
				backButton.setText(BACK_BRACKET + " " + backTitle);
			} else {
				backButton.setText(BACK_BRACKET + " " + FileUtil.getLastPathElement(oldFragment.path));
			}
		}

	}

	/**
	 * Returns the path of the fragment on top of the stack, which is the folder currently shown.
	 */
	public void selectPath() {
		FolderChooserFragment fragment = fragments.peek();
		Intent resultIntent = new Intent();
		resultIntent.putExtra(Constants.EXTRA_KET_SELECTED_FOLDER, fragment.path);

		// Callers must match this custom result code rather than Activity.RESULT_OK.
		setResult(Constants.RESULT_OK, resultIntent);
		finish();
	}
}
