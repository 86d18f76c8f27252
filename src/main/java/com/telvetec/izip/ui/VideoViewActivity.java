/*
 * Plays a video from a directory with a media controller and lets the user step through the other
 * videos in that directory or share the current one. onCreate reads the parent directory, the file
 * name and the SD-card flag from the Intent, builds filePath, attaches a MediaController to the
 * VideoView and starts playback through setView. It then calls getFileList, which collects and
 * sorts the video siblings and finds where the opened file sits. Next and previous move
 * currentIndex, rebuild filePath and call setView again, which restarts playback with the new
 * path. Sharing also reads filePath, so filePath always names the video on screen.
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

public class VideoViewActivity extends CommonActivity {

	TextView title;
	String filePath;
	String fileName;
	String parentPath;
	/**
	 * When true, sharing uses a plain file URI; otherwise it uses a FileProvider content URI with
	 * a read grant.
	 */
	boolean isSDCard;
	MediaController controller = null;
	/**
	 * Videos of parentPath in the sorting order from preferences; getFileList fills it and
	 * currentIndex indexes it.
	 */
	ArrayList<FileItem> fileItems;
	/**
	 * Stays -1 when the opened file's name is not found in fileItems.
	 */
	int currentIndex = -1;
	VideoView videoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_viewer);

        initMoPub();
        trackView(this.getLocalClassName());

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.zip_file_action_layout);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        View contentView = actionBar.getCustomView();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);	        
        actionBar.setDisplayShowTitleEnabled(true);
        
		Intent intent = getIntent();	
        parentPath = intent.getStringExtra(Constants.EXTRA_KEY_PARENT_DIR);
        fileName = intent.getStringExtra(Constants.EXTRA_KEY_FILE_NAME);
        isSDCard = intent.getBooleanExtra(Constants.EXTRA_KEY_IS_SD_CARD, false);
        filePath = FileUtil.joinPath(parentPath, fileName);
        title = (TextView)contentView.findViewById(R.id.textViewTitle);
        
        videoView = (VideoView)findViewById(R.id.videoView);
        controller = new MediaController(this);
        // The controller is attached before setView starts playback, so controls are available
        // from the first video.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        
        setView();
        // getFileList always leaves fileItems non-null, so next and previous can call size() even
        // after a failed listing.
        currentIndex = getFileList(fileName);
        
	}

	/**
	 * Looks up the same VideoView by id that onCreate attached the controller to, sets the new
	 * path and starts playback at once. The title shows only the last element of filePath.
	 */
	public void setView() {
		title.setText(FileUtil.getLastPathElement(filePath));
		VideoView videoView = (VideoView)findViewById(R.id.videoView);    		
    	videoView.setVideoPath(filePath);    	 
    	videoView.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.video_view, menu);
        return true;
	}
	
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        
    	int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }else if(id == R.id.action_share) {
        	Intent shareIntent = new Intent();
        	shareIntent.setAction(Intent.ACTION_SEND);
        	File requestFile = new File(filePath);
        	Uri u;
        	//Special case when share file located in SD card
        	if(isSDCard == true) {
        		u = Uri.fromFile(requestFile);
        	}else {
        		u = FileProvider.getUriForFile(this, 
        				Util.getFileProvider(this), 
        				requestFile);
        		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	}
        	
        	shareIntent.putExtra(Intent.EXTRA_STREAM, u);        	
        	// Uses a generic video MIME type for every shared file.
        	shareIntent.setType("video/*");
        	startActivity(Intent.createChooser(shareIntent, "Share video to:"));
        }else if(id == R.id.action_next) {
        	// Example: with 4 videos and currentIndex 3, size()-1 is 3, so a toast is shown. With
        	// currentIndex -1 and a non-empty list, next plays index 0. With an empty list and -1,
        	// a toast is shown.
        	if(currentIndex == fileItems.size()-1) {
        		Toast.makeText(this, "You have reached the last video.", Toast.LENGTH_SHORT).show();
        	}else {
        		currentIndex += 1;
        		FileItem fi = fileItems.get(currentIndex);
        		fileName = fi.getName();
        		filePath = FileUtil.joinPath(parentPath, fileName);
        		setView();
        	}
        }else if(id == R.id.action_previous) {
        	// A currentIndex of -1, the opened file not found, also counts as the first.
        	if(currentIndex <= 0) {
        		Toast.makeText(this, "You have reached the first video.", Toast.LENGTH_SHORT).show();
        	}else {
        		currentIndex -= 1;
        		FileItem fi = fileItems.get(currentIndex);
        		fileName = fi.getName();
        		filePath = FileUtil.joinPath(parentPath, fileName);
        		setView();
        	}
        }
        
        // Every item except home also goes to the superclass handler, and its result is returned.
        if (id != android.R.id.home) {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
	
    /**
     * Rebuilds fileItems from a listing of parentPath, keeping only VIDEO entries, sorts them, and
     * returns the index of the entry named currentFileName, or -1. Example: clip2.mp4, notes.txt
     * and clip1.mp4, sorted by name, give [clip1.mp4, clip2.mp4], and asking for clip2.mp4 returns
     * 1. A null listing leaves the list empty and returns -1.
     */
    private int getFileList(String currentFileName) {
		int result = -1;
		if(fileItems == null) {
			fileItems = new ArrayList<FileItem>();
		}else {
			fileItems.clear();
		}

		File path = new File(parentPath);	
		File[] files = path.listFiles();
		if(files != null) {			

			//Sort files depends on the value in sharePref		
			for(File file : files) {
				FileItem fileItem = new FileItem(file, "");
				fileItem.setParentPath(parentPath);
				if(fileItem.getFileType() == FileItem.FILETYPE.VIDEO) {
					fileItems.add(fileItem);
				}
			}
			
			// This checks the raw listing rather than fileItems, so an empty video list may still
			// be sorted, which has no effect.
			if(files.length != 0) {
				sortFiles();
			}
			int index = 0;
			for(FileItem fileItem : fileItems) {
				if(fileItem.getName().equals(currentFileName)) {
					result = index;
					break;
				}
				index++;
			}
		}
		
		return result;
	}
	
	/**
	 * An empty preference string selects method 0, modified time. 0 to 3 choose a comparator, and
	 * other numbers keep directory-listing order.
	 */
	private void sortFiles() {		
		String sortingMethod = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
		int selectedMethod = 0;
		if(!sortingMethod.equals("")) {
			selectedMethod = Integer.parseInt(sortingMethod);
		}
		
        switch(selectedMethod) {
        	case 0:
        		Collections.sort(fileItems, FileItem.ModifiedTimeComparator);	
        		break;
        	case 1:
        		Collections.sort(fileItems, FileItem.FileSizeComparator);
        		break;
        	case 2:
        		Collections.sort(fileItems, FileItem.FileNameComparator);
        		break;
        	case 3:
        		Collections.sort(fileItems, FileItem.FileTypeComparator);
        		break;
        	default:
        		break;
        }
    }
}
