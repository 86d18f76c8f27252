/*
 * Lets the user browse folders under either the app's files directory or external storage, tick
 * files, and hand every ticked file back to the calling activity. A root fragment offers the two
 * starting places. Each folder opened after that is a FileChooserFragment pushed on a stack, so
 * the stack mirrors the path from the starting place to the folder on screen. The back button pops
 * that stack, and Done gathers the selections of every fragment still on it into SharedData before
 * finishing with RESULT_OK.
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

import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.SharedData;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izipapp.R;

import java.util.ArrayList;
import java.util.Stack;

public class FileChooserActivity extends Activity implements
		FileChooserFragment.OnFragmentInteractionListener, FolderChooserRootFragment.OnFragmentInteractionListener
{
	FragmentManager fragmentManager;
	Button cancelButton;
	Button doneButton;
	Button backButton;
	String backTitle;
	String titleText;
	private ProgressBar busyIndicator;
	public static final String BACK_BRACKET = "\u3008";
	private Stack<FileChooserFragment> fragments;
	private FolderChooserRootFragment rootFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_chooser_layout);
		
		fragments = new Stack<FileChooserFragment>();
		
		//build action bar
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		
		getIntent();
		titleText = "Choose Files";
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionBarView = inflater.inflate(R.layout.modal_action_bar, null);
		actionBar.setCustomView(actionBarView);
		
		TextView title = (TextView)actionBarView.findViewById(R.id.title);
		title.setText(titleText);
		
		cancelButton = ((Button)actionBarView.findViewById(R.id.buttonCancel));
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		doneButton = ((Button)actionBarView.findViewById(R.id.buttonDone));
		backButton = ((Button)actionBarView.findViewById(R.id.buttonBack));
		
		// Back and Done stay hidden while the root fragment is shown and the stack is empty.
		// onRootFragmentSelectedItem shows them, and goBack hides them again.
		doneButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		
		doneButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				selectFiles();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				goBack();
			}
		});
		
		busyIndicator = (ProgressBar) findViewById(R.id.busyIndicator);
		
		rootFragment = FolderChooserRootFragment.newInstance();
		fragmentManager = getFragmentManager();
		
		//display the folder content
		fragmentManager.beginTransaction()
        	.replace(R.id.container, rootFragment)
        	.commit();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{   
		return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Called from the root fragment. Position 0 opens the app's files directory and any other
	 * position opens external storage. backTitle keeps the starting place's name for the back
	 * button at depth one.
	 */
	public void onRootFragmentSelectedItem(int position)
	{
		FileChooserFragment fragment;
		
		//your files
		if (position == 0)
		{
			fragment = FileChooserFragment.newInstance(getFilesDir().getAbsolutePath());
			backTitle = "Files";
		}
		else //SD card
		{
			fragment = FileChooserFragment.newInstance(Environment
					.getExternalStorageDirectory().getAbsolutePath());
			backTitle = "SD Card";
		}
		
		fragments.push(fragment);
		//display the folder content
		fragmentManager.beginTransaction()
        	.replace(R.id.container, fragment)
        	.commit();
		
		//set button title
		backButton.setText(BACK_BRACKET+" "+backTitle);
		backButton.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the tapped item of the folder on top of the stack as a new folder fragment. The back
	 * button then names the folder just opened, not its parent.
	 */
	public void onFragmentSelectedItem(int position) 
	{
		FileChooserFragment currentFragment = fragments.peek();
		FileItem fileItem = currentFragment.fileItems.get(position);
		FileChooserFragment newFragment = FileChooserFragment.newInstance(fileItem.getAbsolutePath());
		fragments.push(newFragment);
		
		fragmentManager.beginTransaction()
    		.replace(R.id.container, newFragment)
    		.commit();
		
		//set button title
		backButton.setText(BACK_BRACKET+" "+FileUtil.getLastPathElement(newFragment.path));
	}
	
	/**
	 * For example, after Files, then Music, then Rock, the stack holds three fragments and the
	 * label reads Rock. One back gives Music, a second gives the backTitle Files, and a third
	 * empties the stack, shows the root again and hides both buttons. Fragments popped here are
	 * dropped together with their selections.
	 */
	public void goBack()
	{
		fragments.pop();
		
		if (fragments.isEmpty())
		{
			fragmentManager.beginTransaction()
    			.replace(R.id.container, rootFragment)
    			.commit();
    			
			backButton.setVisibility(View.INVISIBLE);
			doneButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			FileChooserFragment oldFragment = fragments.peek();
			fragmentManager.beginTransaction()
    			.replace(R.id.container, oldFragment)
    			.commit();
			
			//set button title
			if (fragments.size() == 1)
				backButton.setText(BACK_BRACKET+" "+backTitle);
			else
				backButton.setText(BACK_BRACKET+" "+FileUtil.getLastPathElement(oldFragment.path));
		}
	}
	
	/**
	 * Stack iteration runs from the bottom up, so files from the starting folder come first.
	 * SharedData, not the result intent, carries the list back.
	 */
	public void selectFiles()
	{
		ArrayList<FileItem> allSelectedFiles = new ArrayList<FileItem>();
		
		//get all the selected files
		for (FileChooserFragment frag : fragments)
		{
			allSelectedFiles.addAll(frag.getSelectedFiles());
		}
		
		//save the selected files to shared data
		SharedData.getInstance().setSelectedFiles(allSelectedFiles);
		
		//return to parent activity
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
}
