/*
 * Plays one audio file from a folder, lets the user step to the previous or next audio file in
 * that folder, and can share the file that is playing. The launching intent supplies the folder,
 * the file name and an SD card flag. onCreate builds filePath from the folder and name, starts
 * playback through setView, and then calls getFileList to collect the folder's music files, sorted
 * by the saved preference, and to find the current file's position. The next and previous actions
 * move currentIndex through that list, rebuild filePath and call setView again, so fileItems,
 * currentIndex, fileName and filePath must change together.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izip.util.Util;
import com.telvetec.izipapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AudioViewActivity extends CommonActivity
{
	String parentPath;
	String fileName;
	String filePath;
	TextView title;
	
	VideoView videoView;
	/**
	 * Position of the playing file in fileItems. It is -1 before getFileList runs, when the file
	 * is not among the listed music files, or when the folder could not be listed.
	 */
	int currentIndex = -1;
	
	MediaController controller;
	
	//files in the same directory
	ArrayList<FileItem> fileItems;
	
	//if this is an sd card file or not
	boolean isSDCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_viewer);
		
		initMoPub();
		
		trackView(getLocalClassName());
		
		//build action bar
		ActionBar actionBar = getActionBar();
		//set title text
		actionBar.setCustomView(R.layout.zip_file_action_layout);
		//set home as up
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		View v = actionBar.getCustomView();
		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		
		Intent intent = getIntent();
		parentPath = intent.getStringExtra(Constants.EXTRA_KEY_PARENT_DIR);
		fileName = intent.getStringExtra(Constants.EXTRA_KEY_FILE_NAME);
		isSDCard = intent.getBooleanExtra(Constants.EXTRA_KEY_IS_SD_CARD, false);
		
		filePath = FileUtil.joinPath(parentPath, fileName);
		
		title = ((TextView)v.findViewById(R.id.textViewTitle));
		
		videoView = (VideoView) findViewById(R.id.videoView);
		
		videoView.setBackgroundResource(R.drawable.music);
		
		//Creating MediaController
        controller=new MediaController(this);
        
        findViewById(R.id.viewMusic);
        
        controller.setAnchorView(videoView);
        
        //Setting MediaController
        videoView.setMediaController(controller);

	    // setView runs before getFileList, so playback starts from the intent's file even if the
	    // folder cannot be listed.
	    setView();
	    
	    currentIndex = getFileList(fileName);
	}

	/**
	 * Runs on create and after every next or previous step. It shows the last path element as the
	 * title, looks the VideoView up by id again, points it at the current filePath and starts
	 * playback.
	 */
	public void setView()
	{
		title.setText(FileUtil.getLastPathElement(filePath));
		
		VideoView videoView =(VideoView)findViewById(R.id.videoView);
        
        videoView.setVideoPath(filePath);
        
        videoView.start();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_view, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Handle item selection
        switch (item.getItemId()) 
        {
			case android.R.id.home: //back pressed
			{
				onBackPressed();
				return true;
			}
			case R.id.action_share:
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				File file = new File(filePath);
				Uri uri;
				// Files on the SD card are shared as a plain file Uri. Other files go through
				// FileProvider with the authority from Util.getFileProvider, and the read grant
				// flag lets the receiving app open that content Uri.
				if (isSDCard)
				{
					uri = Uri.fromFile(file);
				}
				else
				{
					uri = FileProvider.getUriForFile(this, Util.getFileProvider(this), file);
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.setType("audio/*");
				startActivity(Intent.createChooser(sendIntent, "Share audio to:"));
				break;
			}
			case R.id.action_next:
			{
				// With -1 and an empty list, size()-1 is also -1, so the toast shows. With -1 and
				// a non-empty list, the index steps to 0, the first sorted file.
				if (currentIndex == fileItems.size()-1)
				{
					Toast.makeText(this, "You have reached the last audio.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					currentIndex++;
					FileItem fileItem = fileItems.get(currentIndex);
					fileName = fileItem.getName();
					filePath = FileUtil.joinPath(parentPath, fileName);
					setView();
				}
				break;
			}
			case R.id.action_previous:
			{
				// A currentIndex of -1, the current file not found, also counts as the first.
				if (currentIndex <= 0)
				{
					Toast.makeText(this, "You have reached the first audio.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					currentIndex--;
					FileItem fileItem = fileItems.get(currentIndex);
					fileName = fileItem.getName();
					filePath = FileUtil.joinPath(parentPath, fileName);
					setView();
				}
				break;
			}
		}
	    // Share, next and previous break out of the switch instead of returning, so they also
	    // reach the superclass handler. Only home returns true directly.
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() 
	{
		// nothing to save
		
	    super.onBackPressed();
	}
   
	@Override
	protected void onResume()
	{
	    super.onResume();
	}
	
	/**
	 * Rebuilds fileItems with the music files in parentPath, sorts them, and returns the position
	 * of currentFileName in the sorted list. It returns -1 if the name is absent or listFiles
	 * returns null. For example, b.mp3 and a.mp3 typed MUSIC and sorted by name give [a.mp3,
	 * b.mp3], so b.mp3 returns 1.
	 */
	private int getFileList(String currentFileName)
	{
		int index = -1;
		//get all files under the same folder
		if (fileItems == null)
			fileItems = new ArrayList<FileItem>();
		else
			fileItems.clear();
		
		File folder = new File(parentPath);
    	File[] fileList = folder.listFiles();
    	if (fileList != null)
    	{
    		for (File file : fileList)
    		{
    			FileItem fileItem = new FileItem(file, "");
    			fileItem.setParentPath(parentPath);
    			if (fileItem.getFileType() == FileItem.FILETYPE.MUSIC)
    				fileItems.add(fileItem);
    		}
    		
    		// The list is sorted before the search so the returned index matches the order that
    		// next and previous walk.
    		if (fileList.length != 0)
        		sortFiles();
    		
    		int i = 0;
    		for (FileItem fi : fileItems)
    		{
    			if (fi.getName().equals(currentFileName))
    			{
    				index = i;
    				break;
    			}
    			i++;
    		}
    		
    		return index;
    	}
    	
    	return -1;
	}
	
	/**
	 * Picks the comparator from the saved preference. An empty value counts as 0, modified time. A
	 * number outside 0 to 3 leaves the listFiles order as it is. A value that is not a number
	 * makes parseInt throw NumberFormatException.
	 */
	private void sortFiles()
	{
		String value = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
		int sortSelected = 0;
		if (!value.equals(""))
			sortSelected = Integer.parseInt(value);
		
        switch (sortSelected)
		{
			case 0: //modified time
			{
				Collections.sort(fileItems, FileItem.ModifiedTimeComparator);
				break;
			}
			case 1: //file size
			{
				Collections.sort(fileItems, FileItem.FileSizeComparator);
				break;
			}
			case 2: //file name
			{
				Collections.sort(fileItems, FileItem.FileNameComparator);
				break;
			}
			case 3: //file type
			{
				Collections.sort(fileItems, FileItem.FileTypeComparator);
				break;
			}
		}
	}
}
